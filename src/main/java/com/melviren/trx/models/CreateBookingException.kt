/*
 * Holds a booking error body whose snake_case JSON keys map through Moshi's @Json; omitted
 * constructor arguments default to a 400 slot-not-available error.
 */
package com.melviren.trx.models

import com.squareup.moshi.Json
import java.io.Serializable

/**
 * Api Error class for create booking
 *
 */
data class CreateBookingException(@Json(name = "status_code") val statusCode: kotlin.Int? = 400, @Json(name = "title") val title: String? = "Slot is not available", @Json(name = "detail") val detail: String? = "The slot is not available", @Json(name = "error_code") val errorCode: String? = "SLOT_NOT_AVAILABLE") : Serializable {

    companion object {
        private const val serialVersionUID: Long = 123

    }
}
