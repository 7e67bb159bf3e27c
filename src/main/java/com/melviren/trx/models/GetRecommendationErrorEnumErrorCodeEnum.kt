package com.melviren.trx.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * 상영 추천에 대한 에러 코드
 */
@JsonClass(generateAdapter = false)
enum class GetRecommendationErrorEnumErrorCodeEnum(val value: String) {

    @Json(name = "RECOMMENDATION_NOT_FOUND")
    RECOMMENDATION_NOT_FOUND("RECOMMENDATION_NOT_FOUND"),

    @Json(name = "__get_recommendation")
    __GET_RECOMMENDATION("__get_recommendation");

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
        fun encode(data: Any?): String? = if (data is GetRecommendationErrorEnumErrorCodeEnum) "${data.value}" else null

        /**
         * Returns a valid [GetRecommendationErrorEnumErrorCodeEnum] for [data], null otherwise.
         */
        fun decode(data: Any?): GetRecommendationErrorEnumErrorCodeEnum? = data?.let {
            // Matching ignores case: "recommendation_not_found" decodes to
            // RECOMMENDATION_NOT_FOUND.
            val normalizedData = "$it".lowercase()

            // An enum instance matches itself; unknown text yields null, never an exception.
            values().firstOrNull {
               ( it == data
                || "${it.value}".lowercase() == normalizedData)
            }
        }
    }
}
