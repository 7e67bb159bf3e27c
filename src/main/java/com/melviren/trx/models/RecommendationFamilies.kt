/*
 * Enumerates the family members a request can mention, serialized under @Json names that equal
 * each constant's value.
 */
package com.melviren.trx.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
enum class RecommendationFamilies(val value: String) {
    @Json(name = "TEENS") TEENS("TEENS"),
    @Json(name = "KIDS") KIDS("KIDS"),
    @Json(name = "BABY") BABY("BABY"),
    @Json(name = "ELDERLY") ELDERLY("ELDERLY");

    override fun toString(): String {
        return value;
    }

    companion object {
        /**
         * Converts only a RecommendationFamilies instance to its string; every other input, null
         * included, yields null.
         */
        fun encode(data: Any?): String? {
            if (data is RecommendationFamilies) {
                return data.toString()
            } else {
                return null
            }
        }

        fun decode(data: Any?): RecommendationFamilies? {
            if (data === null) {
                return null
            }
            // Lowercasing both sides makes "Kids" resolve to KIDS, and a constant passed directly
            // matches by equality before the string test matters.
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
