/*
 * Holds a customer's email, SMS and push-notification consent flags, each a required Boolean.
 */
package com.norlelio.mall.trx.manager_crm

import com.squareup.moshi.Json
import kotlinx.serialization.Serializable

@Serializable
data class PDPAConsent(
    @Json(name = "email_consent") val emailConsent: Boolean,
    @Json(name = "sms_consent") val smsConsent: Boolean,
    @Json(name = "push_notification_consent") val pushNotificationConsent: Boolean
)
