package com.melviren.trx.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
enum class RecommendationShoppings(val value: kotlin.String) {
    @Json(name = "LUXURY")
    LUXURY("LUXURY"),

    @Json(name = "KIDS")
    KIDS("KIDS"),

    @Json(name = "BABY")
    BABY("BABY"),

    @Json(name = "CLOTHING")
    CLOTHING("CLOTHING"),

    @Json(name = "SHOES")
    SHOES("SHOES"),

    @Json(name = "HOME_AND_LIVING")
    HOME_AND_LIVING("HOME_AND_LIVING"),

    @Json(name = "ACCESSORIES")
    ACCESSORIES("ACCESSORIES"),

    @Json(name = "GADGETS")
    GADGETS("GADGETS"),

    @Json(name = "GROCERY")
    GROCERY("GROCERY"),

    /**
     * The wire name has a space, while the constant name has an underscore, so decode accepts
     * "surprise me" but not "SURPRISE_ME".
     */
    @Json(name = "SURPRISE ME")
    SURPRISE_ME("SURPRISE ME");

    /**
     * Override [toString()] to avoid using the enum variable name as the value, and instead use
     * the actual [value].
     */
    override fun toString(): String = value

    companion object {
        /**
         * Converts the provided [data] to a [String] on success, null otherwise.
         */
        fun encode(data: kotlin.Any?): kotlin.String? = if (data is RecommendationShoppings) "$data" else null

        /**
         * Returns a valid [RecommendationShoppings] for [data], null otherwise.
         */
        fun decode(data: kotlin.Any?): RecommendationShoppings? = data?.let {
            // lowercase() ignores the device locale, making the match case-insensitive: "luxury"
            // and "Luxury" both give LUXURY.
            val normalizedData = "$it".lowercase()
            // Input that matches no constant yields null rather than throwing.
            values().firstOrNull { value ->
                it == value || normalizedData == "$value".lowercase()
            }
        }
    }
}
