/*
 * Describes a contact form creation error: a required error code enum, plus an optional status,
 * title and detail.
 */
package com.melviren.trx.models

import com.squareup.moshi.Json
import java.io.Serializable

data class ContactUsFormCreateException(
        @Json(name = "error_code") val errorCode: ContactUsFormCreateExceptionErrorCodeEnum,
        @Json(name = "status_code") val statusCode: Int? = 400,
        @Json(name = "title") val title: String? = "",
        @Json(name = "detail") val detail: String? = "",
): Serializable {
    companion object {
        private const val serialVersionUID: Long = 123
    }
}
