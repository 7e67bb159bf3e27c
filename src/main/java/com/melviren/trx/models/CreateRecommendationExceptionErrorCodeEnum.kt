/*
 * Lists recommendation error codes, each holding its wire string, and converts loose values to and
 * from them; toString returns that wire string.
 */
package com.melviren.trx.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
enum class CreateRecommendationExceptionErrorCodeEnum(val value: String) {
    @Json(name = "SERIALIZER_VALIDATION_EXCEPTION") SERIALIZER_VALIDATION_EXCEPTION("SERIALIZER_VALIDATION_EXCEPTION"),
    @Json(name = "__create_recommendation") __CREATE_RECOMMENDATION("__create_recommendation");

    override fun toString(): String {
        return value
    }

    companion object {

        /**
         * Returns the wire string only for an instance of this enum; any other input, including
         * null, gives null.
         */
        fun encode(data: Any?): String? {
            if (data is CreateRecommendationExceptionErrorCodeEnum) {
                return "${data.value}"
            }
            return null
        }

        fun decode(data: Any?): CreateRecommendationExceptionErrorCodeEnum? {
            data?.let {
                val normalizedData = "${it}".lowercase()
                // Matches the same instance or its wire string ignoring case, so
                // "serializer_validation_exception" yields SERIALIZER_VALIDATION_EXCEPTION and
                // unknown text yields null.
                return values().firstOrNull { value ->
                    it == value || normalizedData == "${value.value}".lowercase()
                }
            }
            return null
        }
    }
}
