/*
 * Holds one entry of a Ticket's history list, with creation and update times as OffsetDateTime and
 * a status. The status is nullable and defaults to null, so an entry can exist without one.
 */
package com.melviren.trx.models

import com.squareup.moshi.Json
import java.io.Serializable
import java.time.OffsetDateTime

data class TicketHistory(

    /**
     * Created at
     */
    @Json(name = "created_at")
    val createdAt: OffsetDateTime,

    /**
     * Last updated at
     */
    @Json(name = "updated_at")
    val updatedAt: OffsetDateTime,

    @Json(name = "status")
    val status: TicketStatus? = null

    ) : Serializable {
    companion object {
        private const val serialVersionUID: Long = 123
    }
}
