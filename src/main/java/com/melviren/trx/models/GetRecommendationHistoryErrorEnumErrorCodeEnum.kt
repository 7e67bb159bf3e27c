package com.melviren.trx.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * * _RECOMMENDATION_NOT_FOUND_ - No recommendations found
 * * _GET_RECOMMENDATION_HISTORY  
 *
 * Values: RECOMMENDATION_NOT_FOUND,__GET_RECOMMENDATION_HISTORY
 */

@JsonClass(generateAdapter = false)
enum class GetRecommendationHistoryErrorEnumErrorCodeEnum(val value: kotlin.String) {    /**
     * * _RECOMMENDATION_NOT_FOUND_ - No recommendations found
     */
    @Json(name = "RECOMMENDATION_NOT_FOUND") RECOMMENDATION_NOT_FOUND("RECOMMENDATION_NOT_FOUND"),
    /**
     * * _GET_RECOMMENDATION_HISTORY  
     */
    @Json(name = "__get_recommendation_history") __GET_RECOMMENDATION_HISTORY("__get_recommendation_history");

    /**
     * Returns the serialized value.
     */
    override fun toString(): String = value

    /**
     * encode and decode work on the serialized value, not the constant name; here those differ
     * only in case.
     */
    companion object {
        /**
         * Converts [data] to its [String] value if it is a [GetRecommendationHistoryErrorEnumErrorCodeEnum], null otherwise.
         */
        fun encode(`data`: kotlin.Any?): kotlin.String?  = if (data is GetRecommendationHistoryErrorEnumErrorCodeEnum) "${data.toString()}" else null

        /**
         * Returns a valid [GetRecommendationHistoryErrorEnumErrorCodeEnum] for [data], matched case-insensitively, null otherwise.
         */
        fun decode(`data`: kotlin.Any?): com.melviren.trx.models.GetRecommendationHistoryErrorEnumErrorCodeEnum?  {
            // Null returns null at once, so the text "null" never takes part in matching.
            data ?: return null
            // Both sides are lowercased, so "__GET_RECOMMENDATION_HISTORY" decodes to the entry
            // whose wire value is "__get_recommendation_history".
            val normalizedData = "${data.toString()}".lowercase()
            return values().firstOrNull{ value ->
                data == value || normalizedData == "${value.toString()}".lowercase()
            }
        }
    }
}
