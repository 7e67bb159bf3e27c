/*
 * Lists the error codes for deleting an event reservation, each holding the string used on the
 * wire. The companion converts values both ways, and toString returns that string.
 */
package com.melviren.trx.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
enum class DeleteEventReservationErrorCode(val value: String) {
    @Json(name = "SERIALIZER_VALIDATION_EXCEPTION") SERIALIZER_VALIDATION_EXCEPTION("SERIALIZER_VALIDATION_EXCEPTION"),
    @Json(name = "RESERVATION_NOT_FOUND") RESERVATION_NOT_FOUND("RESERVATION_NOT_FOUND"),
    @Json(name = "__delete_event_reservation") __DELETE_EVENT_RESERVATION("__delete_event_reservation");

    override fun toString(): String = value

    companion object {

        /**
         * Non-enum input, null included, gives null rather than a string.
         */
        fun encode(data: Any?): String? {
            if (data is DeleteEventReservationErrorCode) {
                return "${data.value}"
            }
            return null
        }

        /**
         * Null input skips the lookup and returns null.
         */
        fun decode(data: Any?): DeleteEventReservationErrorCode? {
            data?.let {
                val normalizedData = "${it}".lowercase()
                // Compares the input itself and its lowercased text, so "Reservation_Not_Found"
                // decodes to RESERVATION_NOT_FOUND; with no match, firstOrNull returns null.
                return values().firstOrNull { value ->
                    it == value || normalizedData == "${value.value}".lowercase()
                }
            }
            return null
        }
    }
}
