/*
 * Represents one member's booking of an event slot: member identity and tier, adult and child
 * headcounts, the full nested Event and EventSlot, and attendance.
 */
package com.melviren.trx.models

import com.squareup.moshi.Json
import java.io.Serializable
import java.time.OffsetDateTime

/**
 * attendedAt is nullable while isAttended is a separate flag. Moshi needs a registered adapter for
 * OffsetDateTime, since it has none built in for java.time types.
 */
data class EventReservation(
    @Json(name = "id")
    val id: Int,

    @Json(name = "member_id")
    val memberId: String,

    @Json(name = "member_name")
    val memberName: String,

    @Json(name = "member_tier")
    val memberTier: MemberTierEnum,

    @Json(name = "attended_at")
    val attendedAt: OffsetDateTime?,

    @Json(name = "is_attended")
    val isAttended: Boolean,

    @Json(name = "adult")
    val adult: Int,

    @Json(name = "children")
    val children: Int,

    @Json(name = "event")
    val event: Event,

    @Json(name = "event_slot")
    val eventSlot: EventSlot,
) : Serializable {
    companion object {
        private const val serialVersionUID = 123L
    }
}
