package com.melviren.trx.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Get Event Reservation ErrorCode
 * 에러 코드 값
 */
@JsonClass(generateAdapter = false)
enum class GetEventReservationErrorCode(val value: String) {

    @Json(name = "MEMBER_ID_REQUIRED")
    MEMBER_ID_REQUIRED("MEMBER_ID_REQUIRED"),

    @Json(name = "__get_event_reservation")
    __GET_EVENT_RESERVATION("__get_event_reservation");

    /**
     * Override [toString()] to avoid using the enum variable name as the value, and instead use
     * the actual value.
     *
     * This solves a problem when the variable name and its value are different, and ensures that
     * the client sends the correct enum values to the server always.
     */
    override fun toString(): String = value

    companion object {
        /**
         * Converts the provided [data] to a [String] on success, null otherwise.
         */
        fun encode(data: Any?): String? = if (data is GetEventReservationErrorCode) "${data.value}" else null

        /**
         * Returns a valid [GetEventReservationErrorCode] for [data], null otherwise.
         */
        fun decode(data: Any?): GetEventReservationErrorCode? = data?.let {
            // Matching ignores case: "member_id_required" decodes to MEMBER_ID_REQUIRED.
            val normalizedData = "$it".lowercase()

            // An enum instance matches itself; unknown text yields null, never an exception.
            values().firstOrNull {
               ( it == data
                || "${it.value}".lowercase() == normalizedData)
            }
        }
    }
}
