/*
 * Serializable booking-creation payload with snake_case JSON keys, holding a token, the member's
 * id, name, phone and tier, the chosen slot ids and an OffsetDateTime date. Kotlin callers may
 * leave out the FCM token, which defaults to an empty string, and the payment type, which defaults
 * to null.
 */
package com.melviren.trx.models

import com.squareup.moshi.Json
import java.io.Serializable
import java.time.OffsetDateTime

data class BookingCreateRequest (
    @Json(name = "token")val token: String,
    @Json(name = "member_id")val memberId: String,
    @Json(name = "member_name")val memberName: String,
    @Json(name = "member_phone")val memberPhone: String,
    @Json(name = "member_tier")val memberTier: MemberTierEnum,
    @Json(name = "slot_ids")val slotIds: List<Int>,
    @Json(name = "date")val date: OffsetDateTime,
    @Json(name = "fcm_token")val fcmToken: String? = "",
    @Json(name = "payment_type")val paymentType: PaymentTypeEnum? = null
) : Serializable {
    companion object {
        private const val serialVersionUID = 123L
    }
}
