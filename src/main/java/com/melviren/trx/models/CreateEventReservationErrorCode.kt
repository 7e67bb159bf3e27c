/*
 * Enumerates the error codes an event reservation failure can report, each bound to its JSON
 * string through @Json. toString yields that string, and encode and decode both work on it. encode
 * returns the string for an instance of this enum and null for anything else, and decode matches a
 * value case-insensitively.
 */
package com.melviren.trx.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * CreateEventReservationErrorCode class, set error code for Create Event Reservation request
 */
@JsonClass(generateAdapter = false)
enum class CreateEventReservationErrorCode (val value: kotlin.String) {

    @Json(name = "SERIALIZER_VALIDATION_EXCEPTION")
    SERIALIZER_VALIDATION_EXCEPTION("SERIALIZER_VALIDATION_EXCEPTION"),

    @Json(name = "EVENT_RESERVATION_FULL_ADULT")
    EVENT_RESERVATION_FULL_ADULT("EVENT_RESERVATION_FULL_ADULT"),

    @Json(name = "EVENT_RESERVATION_FULL_CHILDREN")
    EVENT_RESERVATION_FULL_CHILDREN("EVENT_RESERVATION_FULL_CHILDREN"),

    @Json(name = "EVENT_RESERVATION_EXCEED_COUNT")
    EVENT_RESERVATION_EXCEED_COUNT("EVENT_RESERVATION_EXCEED_COUNT"),

    @Json(name = "__create_event_reservation")
    __CREATE_EVENT_RESERVATION("__create_event_reservation");

    /**
     * override to_string method
     */
    override fun toString(): String {
        return value
    }

    companion object {

        /**
         * encode method
         */
        fun encode(data: kotlin.Any?) : kotlin.String? = if (data is com.melviren.trx.models.CreateEventReservationErrorCode) "${data.value}" else null

        /**
         * decode method
         */
        fun decode(data: kotlin.Any?): com.melviren.trx.models.CreateEventReservationErrorCode? = data?.let {
            // Both sides are lowercased, so "event_reservation_full_adult" decodes to
            // EVENT_RESERVATION_FULL_ADULT, and null input returns null without any search.
            val normalizedData = "${it}".lowercase()
            // Returns the first constant that matches, or null when none does.
            values().firstOrNull { value ->
                it == value || normalizedData == "${value}".lowercase()
            }
        }
    }
}
