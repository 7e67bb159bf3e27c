/*
 * Models a ticket read from JSON with Moshi, where each @Json annotation gives the wire key for
 * its property. The status and history use TicketStatus and TicketHistory, and the photo, member
 * and contact fields are nullable and default to null when not supplied.
 */
package com.melviren.trx.models

import com.squareup.moshi.Json
import java.io.Serializable
import java.net.URI
import java.time.OffsetDateTime

data class Ticket (

    /**
     * Ticket ID
     */
    @Json(name = "id")
    val id: Int,

    /**
     * Ticket status
     */
    @Json(name = "current_status")
    val currentStatus: TicketStatus,

    /**
     * Ticket history items
     */
    @Json(name = "history")
    val history: List<TicketHistory>,

    /**
     * Created at
     */
    @Json(name = "created_at")
    val createdAt: OffsetDateTime,

    /**
     * Last updated at
     */
    @Json(name = "updated_at")
    val updatedAt: OffsetDateTime,

    /**
     * Ticket photo
     */
    @Json(name = "photo")
    val photo: URI? = null,

    /**
     * Member ID
     */
    @Json(name = "member_id")
    val memberId: String? = null,

    /**
     * Member tier
     */
    @Json(name = "member_tier")
    val memberTier: String? = null,

    /**
     * Name
     */
    @Json(name = "name")
    val name: String? = null,

    /**
     * Phone number
     */
    @Json(name = "phone_number")
    val phoneNumber: String? = null,

    /**
     * FCM token
     */
    @Json(name = "fcm_token")
    val fcmToken: String? = null

) : Serializable {
    companion object {
        /**
         * Because serialVersionUID is fixed, Java serialization checks this constant instead of a
         * hash computed from the class's shape, so it must change when stored forms stop being
         * compatible.
         */
        private const val serialVersionUID: Long = 123
    }
}
