/*
 * Single-constant error-code enum whose Moshi name, value and toString are the same string, with
 * helpers converting to and from that string.
 */
package com.melviren.trx.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
enum class GetAllEventsErrorCode(val value: String) {
    @Json(name = "__get_all_events") __GET_ALL_EVENTS("__get_all_events");

    override fun toString(): String {
        return value
    }

    companion object {
        /**
         * Returns null for anything not of this enum, such as a raw string.
         */
        fun encode(data: Any?): String? {
            return if (data is GetAllEventsErrorCode) data.toString() else null
        }

        // Matches by identity or by case-insensitive string value
        fun decode(data: Any?): GetAllEventsErrorCode? {
            if (data == null) return null
            // Lowercasing both sides lets "__GET_ALL_EVENTS" decode too; unmatched input gives
            // null.
            val dataToStr = data.toString().lowercase()
            GetAllEventsErrorCode.values().forEach {
                if (data === it || dataToStr == it.toString().lowercase()) {
                    return it
                }
            }
            return null
        }
    }
}
