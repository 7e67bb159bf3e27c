/*
 * Carries a service's contact details; Service shows a null phone as "---".
 */
package com.norlelio.mall.trx.manager_mall

import kotlinx.serialization.Serializable

@Serializable
data class ServiceContact(
    val phone: String?
)
