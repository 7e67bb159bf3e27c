/*
 * Describes an event as Moshi reads it from snake_case JSON: its venue, date kept as a plain
 * string, nested slots and tier names. It also holds adult and child counts, with current totals
 * beside overall and per-reservation limits.
 */
package com.melviren.trx.models

import com.squareup.moshi.Json
import java.io.Serializable
import java.net.URI

/**
 * The venue title and id are the only nullable fields. Moshi fails to build an Event when any
 * other key, such as image or slots, is missing or null.
 */
data class Event(
    @Json(name = "id")
    val id: Int,

    @Json(name = "title")
    val title: String,

    @Json(name = "description")
    val description: String,

    @Json(name = "image")
    val image: URI,

    @Json(name = "venue_title")
    val venueTitle: String?,

    @Json(name = "venue_id")
    val venueId: String?,

    @Json(name = "current_total_adult")
    val currentTotalAdult: Int,

    @Json(name = "current_total_children")
    val currentTotalChildren: Int,

    @Json(name = "max_total_adult")
    val maxTotalAdult: Int,

    @Json(name = "max_total_children")
    val maxTotalChildren: Int,

    @Json(name = "max_adult_per_reservation")
    val maxAdultPerReservation: Int,

    @Json(name = "max_children_per_reservation")
    val maxChildrenPerReservation: Int,

    @Json(name = "date")
    val date: String,

    @Json(name = "slots")
    val slots: List<EventSlot>,

    @Json(name = "tiers")
    val tiers: List<String>,

    ) : Serializable {
    companion object {
        private const val serialVersionUID = 123L
    }
}
