/*
 * Serializable response holding an optional ticket under the JSON key "ticket", which defaults to
 * null.
 */
package com.melviren.trx.models

import com.squareup.moshi.Json
import java.io.Serializable

data class ActiveTicketResponse (
    @Json(name = "ticket")val ticket: Ticket? = null
) : Serializable {
    companion object {
        private const val serialVersionUID = 123L
    }
}
