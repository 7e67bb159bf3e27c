/*
 * Moshi-mapped, Java-serializable record of one dated time slot whose start and end times stay
 * unparsed strings.
 */
package com.melviren.trx.models

import com.squareup.moshi.Json
import java.io.Serializable
import java.time.LocalDate

data class EventSlot(
    @Json(name = "id")
    val id: Int,

    @Json(name = "date")
    val date: LocalDate,

    @Json(name = "start_time")
    val startTime: String,

    @Json(name = "end_time")
    val endTime: String,

    @Json(name = "is_available")
    val isAvailable: Boolean

) : Serializable {
    companion object {
        /**
         * Pinned so serialized instances survive compatible class edits.
         */
        private const val serialVersionUID: Long = 123
    }
}
