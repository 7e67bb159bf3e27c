/*
 * Serializable bad-request error body read by Moshi from snake_case JSON keys; every field is
 * optional, defaulting to status 400, a generic validation message and the
 * SERIALIZER_VALIDATION_EXCEPTION code.
 */
package com.melviren.trx.models

import com.squareup.moshi.Json
import java.io.Serializable

data class SerializerValidationException (
    
    @Json(name = "status_code")
    val statusCode: Int? = 400,
    
    @Json(name = "title")
    val title: String? = "Bad Request",
    
    @Json(name = "detail")
    val detail: String? = "Error validating the request body",
    
    @Json(name = "error_code")
    val errorCode: String? = "SERIALIZER_VALIDATION_EXCEPTION"
    
) : Serializable{
    companion object {
        private const val serialVersionUID: Long = 123
    }
}
