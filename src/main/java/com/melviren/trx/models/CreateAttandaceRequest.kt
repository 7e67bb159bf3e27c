/*
 * Bundles a member id, a token and a QR code string with an integer reservation id into one JSON
 * request body.
 */
package com.melviren.trx.models

import com.squareup.moshi.Json
import java.io.Serializable

data class CreateAttandaceRequest(
    @Json(name = "member_id") val memberId: String,
    @Json(name = "token") val token: String,
    @Json(name = "qrcode") val qrcode: String,
    @Json(name = "reservation_id") val reservationId: Int
):Serializable{
    companion object {
        private const val serialVersionUID: Long = 123
    }
}
