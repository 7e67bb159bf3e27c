/*
 * Response body holding the ticket read from the JSON key "ticket", or null when that key is
 * absent.
 */
package com.melviren.trx.models

import com.squareup.moshi.Json
import java.io.Serializable

data class CloseTicketResponse(

    @Json(name = "ticket")
    val ticket: Ticket? = null

) : Serializable {
    companion object {
        private const val serialVersionUID: Long = 123
    }
}
