/*
 * Lists dietary and accessibility needs for a request, with NONE as an explicit choice; value,
 * @Json name and toString coincide for each constant.
 */
package com.melviren.trx.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
enum class RecommendationOther(val value: String) {
    @Json(name = "HALAL") HALAL("HALAL"),
    @Json(name = "VEGETARIAN") VEGETARIAN("VEGETARIAN"),
    @Json(name = "VEGAN") VEGAN("VEGAN"),
    @Json(name = "WHEEL_CHAIR_ACCESSIBILITY") WHEEL_CHAIR_ACCESSIBILITY("WHEEL_CHAIR_ACCESSIBILITY"),
    @Json(name = "STROLLER") STROLLER("STROLLER"),
    @Json(name = "NONE") NONE("NONE");

    /**
     * Returning value, not the default name, ties encode and decode to the declared string.
     */
    override fun toString(): String {
        return value;
    }

    companion object {
        fun encode(data: Any?): String? {
            if (data is RecommendationOther) {
                return data.toString()
            } else {
                return null
            }
        }

        fun decode(data: Any?): RecommendationOther? {
            if (data === null) {
                return null
            }
            // Constants are checked in declaration order and the first hit wins:
            // "wheel_chair_accessibility" yields WHEEL_CHAIR_ACCESSIBILITY, while "wheelchair"
            // matches nothing and yields null.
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
