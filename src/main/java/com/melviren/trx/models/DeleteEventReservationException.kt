/*
 * Holds the error payload for deleting a reservation; omitted fields default to status 404, title
 * "error" and detail "Reservation not found".
 */
package com.melviren.trx.models

import com.squareup.moshi.Json
import java.io.Serializable

data class DeleteEventReservationException(
    @Json(name = "error_code") val errorCode: DeleteEventReservationErrorCode,
    @Json(name = "status_code") val statusCode: Int? = 404,
    @Json(name = "title") val title: String? = "error",
    @Json(name = "detail") val detail: String? = "Reservation not found"
) : Serializable {
    companion object {
        /**
         * Same fixed serialization version as the other models.
         */
        private const val serialVersionUID: Long = 123
    }
}
