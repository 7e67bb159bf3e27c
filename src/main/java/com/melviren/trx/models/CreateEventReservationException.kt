/*
 * Holds an event reservation error body with snake_case JSON keys. errorCode is a required
 * CreateEventReservationErrorCode, statusCode defaults to 400, and title and detail default to
 * empty strings.
 */
package com.melviren.trx.models

import com.squareup.moshi.Json
import java.io.Serializable

/**
 * CreateEventReservationException class
 */
data class CreateEventReservationException(@Json(name = "error_code") val errorCode: com.melviren.trx.models.CreateEventReservationErrorCode, @Json(name = "status_code") val statusCode: kotlin.Int? = 400, @Json(name = "title") val title: kotlin.String? = "", @Json(name = "detail") val detail: kotlin.String? = ""): Serializable {

    companion object {
        private const val serialVersionUID: Long = 123
    }
}
