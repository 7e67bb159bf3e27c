package com.melviren.trx.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
enum class RecommendationWho(val value: kotlin.String) {
    @Json(name = "FRIENDS")
    FRIENDS("FRIENDS"),

    @Json(name = "COLLEAGUES")
    COLLEAGUES("COLLEAGUES"),

    @Json(name = "COUPLE")
    COUPLE("COUPLE"),

    @Json(name = "JUST_ME")
    JUST_ME("JUST_ME"),

    @Json(name = "TOURIST")
    TOURIST("TOURIST"),

    @Json(name = "FAMILY")
    FAMILY("FAMILY");

    /**
     * Override [toString()] to avoid using the enum variable name as the value, and instead use
     * the actual [value].
     */
    override fun toString(): String = value

    companion object {
        /**
         * Converts the provided [data] to a [String] on success, null otherwise.
         */
        fun encode(data: kotlin.Any?): kotlin.String? = if (data is RecommendationWho) "$data" else null

        /**
         * Returns a valid [RecommendationWho] for [data], null otherwise.
         */
        fun decode(data: kotlin.Any?): RecommendationWho? = data?.let {
            // Null input returns null before this runs; a string outside these six names, such as
            // "Just Me", also yields null.
            val normalizedData = "$it".lowercase()
            values().firstOrNull { value ->
                it == value || normalizedData == "$value".lowercase()
            }
        }
    }
}
