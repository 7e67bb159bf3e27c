/*
 * Lists the time choices for a recommendation request. Each constant's value, @Json name and
 * toString are the same string, so Moshi and the encode/decode helpers agree on the wire form.
 */
package com.melviren.trx.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
enum class RecommendationDuration(val value: String) {
    @Json(name = "A_FULL_DAY") A_FULL_DAY("A_FULL_DAY"),
    @Json(name = "HALF_A_DAY") HALF_A_DAY("HALF_A_DAY"),
    @Json(name = "A_FEW_HOURS") A_FEW_HOURS("A_FEW_HOURS"),
    @Json(name = "MORNING") MORNING("MORNING"),
    @Json(name = "AFTERNOON") AFTERNOON("AFTERNOON"),
    @Json(name = "EVENING") EVENING("EVENING"),
    @Json(name = "SURPRISE_ME") SURPRISE_ME("SURPRISE_ME");

    override fun toString(): String {
        return value;
    }

    companion object {
        /**
         * Returns null for anything that is not a constant of this enum, null included.
         */
        fun encode(data: Any?): String? {
            if (data is RecommendationDuration) {
                return data.toString()
            } else {
                return null
            }
        }

        fun decode(data: Any?): RecommendationDuration? {
            if (data === null) {
                return null
            }
            // Matching ignores case, so "half_a_day" gives HALF_A_DAY, while an unknown string
            // like "weekend" falls through to null instead of throwing.
            val str = data.toString().lowercase()
            for (item in values()) {
                if ((data == item) || (str == item.toString().lowercase())) {
                    return item
                }
            }
            return null
        }
    }
}
