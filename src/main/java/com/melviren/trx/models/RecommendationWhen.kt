package com.melviren.trx.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
enum class RecommendationWhen(val value: kotlin.String) {
    @Json(name = "TODAY")
    TODAY("TODAY"),

    @Json(name = "TOMORROW")
    TOMORROW("TOMORROW"),

    @Json(name = "THIS_WEEKEND")
    THIS_WEEKEND("THIS_WEEKEND"),

    /**
     * Unlike RecommendationShoppings, this wire name uses an underscore, so "SURPRISE ME" does not
     * decode here.
     */
    @Json(name = "SURPRISE_ME")
    SURPRISE_ME("SURPRISE_ME");

    /**
     * Override [toString()] to avoid using the enum variable name as the value, and instead use
     * the actual [value].
     */
    override fun toString(): String = value

    companion object {
        /**
         * Converts the provided [data] to a [String] on success, null otherwise.
         */
        fun encode(data: kotlin.Any?): kotlin.String? = if (data is RecommendationWhen) "$data" else null

        /**
         * Returns a valid [RecommendationWhen] for [data], null otherwise.
         */
        fun decode(data: kotlin.Any?): RecommendationWhen? = data?.let {
            // Passing the enum itself matches by identity; any other object is compared through
            // its string form, ignoring case.
            val normalizedData = "$it".lowercase()
            values().firstOrNull { value ->
                it == value || normalizedData == "$value".lowercase()
            }
        }
    }
}
