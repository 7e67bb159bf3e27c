/*
 * Names the purposes a recommendation can serve. Moshi reads and writes them through the @Json
 * names, while encode and decode convert between constants and strings by hand.
 */
package com.melviren.trx.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
enum class RecommendationIntention(val value: String) {
    @Json(name = "DINING") DINING("DINING"),
    @Json(name = "ENTERTAINMENT") ENTERTAINMENT("ENTERTAINMENT"),
    @Json(name = "RELAXING_AND_UNWIND") RELAXING_AND_UNWIND("RELAXING_AND_UNWIND"),
    @Json(name = "GATHERING") GATHERING("GATHERING"),
    @Json(name = "SHOPPING") SHOPPING("SHOPPING");

    override fun toString(): String {
        return value;
    }

    companion object {
        fun encode(data: Any?): String? {
            if (data is RecommendationIntention) {
                return data.toString()
            } else {
                return null
            }
        }

        /**
         * Accepts a constant, or any value whose toString matches a constant ignoring case, so
         * "Dining" yields DINING; null input or no match gives null.
         */
        fun decode(data: Any?): RecommendationIntention? {
            if (data === null) {
                return null
            }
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
