package com.melviren.trx.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Error codes that SaveRecommendationException requires in its errorCode field.
 */
@JsonClass(generateAdapter = false)
enum class SaveRecommendationExceptionErrorCodeEnum(val value: kotlin.String) {
    @Json(name = "SERIALIZER_VALIDATION_EXCEPTION")
    SERIALIZER_VALIDATION_EXCEPTION("SERIALIZER_VALIDATION_EXCEPTION"),

    @Json(name = "RECOMMENDATION_NOT_FOUND")
    RECOMMENDATION_NOT_FOUND("RECOMMENDATION_NOT_FOUND"),

    /**
     * Lowercase with leading underscores, unlike the other two codes; decoding ignores case either
     * way.
     */
    @Json(name = "__save_recommendation")
    __SAVE_RECOMMENDATION("__save_recommendation");

    /**
     * Override [toString()] to avoid using the enum variable name as the value, and instead use
     * the actual [value].
     */
    override fun toString(): String = value

    companion object {
        /**
         * Converts the provided [data] to a [String] on success, null otherwise.
         */
        fun encode(data: kotlin.Any?): kotlin.String? = if (data is SaveRecommendationExceptionErrorCodeEnum) "$data" else null

        /**
         * Returns a valid [SaveRecommendationExceptionErrorCodeEnum] for [data], null otherwise.
         */
        fun decode(data: kotlin.Any?): SaveRecommendationExceptionErrorCodeEnum? = data?.let {
            val normalizedData = "$it".lowercase()
            // The values differ even ignoring case, so at most one constant can match.
            values().firstOrNull { value ->
                it == value || normalizedData == "$value".lowercase()
            }
        }
    }
}
