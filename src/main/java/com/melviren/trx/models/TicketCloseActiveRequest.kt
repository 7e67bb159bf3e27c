/*
 * Request body with a required token and member id under the JSON keys token and member_id, the
 * same shape as TicketCancelPickupRequest.
 */
package com.melviren.trx.models

import com.squareup.moshi.Json
import java.io.Serializable

data class TicketCloseActiveRequest(
    /**
     * FCM token
     */
    @Json(name = "token")
    val token: String,
    /**
     * Member id
     */
    @Json(name = "member_id")
    val memberId: String
) : Serializable {
    companion object {
        private const val serialVersionUID: Long = 123
    }
}
