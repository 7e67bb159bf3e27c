/*
 * Serializable error payload read by Moshi from snake_case JSON keys; only error_code is required,
 * while status_code defaults to 400 and title and detail default to empty strings.
 */
package com.melviren.trx.models

import com.squareup.moshi.Json
import java.io.Serializable

data class SaveRecommendationException (
        @Json(name = "error_code")
        val errorCode: SaveRecommendationExceptionErrorCodeEnum,

        @Json(name = "status_code")
        val statusCode: Int? = 400,

        @Json(name = "title")
        val title: String? = "",

        @Json(name = "detail")
        val detail: String? = ""

) : Serializable{
    companion object {
        private const val serialVersionUID: Long = 123
    }
}
