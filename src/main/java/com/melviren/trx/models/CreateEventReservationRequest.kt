/*
 * Carries an event reservation request; Moshi maps each property to the snake_case JSON key in its
 * @Json annotation, and fcmToken is an empty string unless given.
 */
package com.melviren.trx.models

import com.squareup.moshi.Json
import java.io.Serializable

data class CreateEventReservationRequest(
    @Json(name = "member_id") val memberId: String,
    @Json(name = "member_name") val memberName: String,
    @Json(name = "member_tier") val memberTier: MemberTierEnum,
    @Json(name = "token") val token: String,
    @Json(name = "event_slot") val eventSlot: Int,
    @Json(name = "adult") val adult: Int,
    @Json(name = "children") val children: Int,
    @Json(name = "fcm_token") val fcmToken: String? = ""
) : Serializable {
    companion object {
        /**
         * Fixed version for Java serialization; changing it breaks reading instances serialized
         * earlier.
         */
        private const val serialVersionUID: Long = 123
    }
}
