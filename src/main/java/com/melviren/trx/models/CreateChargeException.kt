/*
 * Holds a charge error body with snake_case JSON keys. errorCode is required and must be a
 * CreateChargeExceptionErrorCodeEnum, statusCode defaults to 400, and the text fields default to
 * empty.
 */
package com.melviren.trx.models

import com.squareup.moshi.Json
import java.io.Serializable

/**
 * Error Class for CreateCharge Request
 */
data class CreateChargeException(@Json(name = "error_code") val errorCode: com.melviren.trx.models.CreateChargeExceptionErrorCodeEnum, @Json(name = "status_code") val statusCode: kotlin.Int? = 400, @Json(name = "title") val title: kotlin.String? = "", @Json(name = "detail") val detail: kotlin.String? = "") : Serializable {

    companion object {
        private const val serialVersionUID: Long = 123
    }
}
