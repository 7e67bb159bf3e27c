package com.melviren.trx.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Ticket status enum
 *
 * STATUS_CREATED
 * STATUS_COLLECTING
 * STATUS_READY_TO_PICK_UP
 * STATUS_PICKED_UP_COMPLETED
 * STATUS_CANCEL_REQUESTED
 * STATUS_CANCELLED
 * STATUS_ABANDONED
 */
@JsonClass(generateAdapter = false)
enum class TicketStatus(val value: String) {
    @Json(name = "STATUS_CREATED") CREATED("STATUS_CREATED"),
    @Json(name = "STATUS_COLLECTING") COLLECTING("STATUS_COLLECTING"),
    @Json(name = "STATUS_READY_TO_PICK_UP") READY_TO_PICK_UP("STATUS_READY_TO_PICK_UP"),
    @Json(name = "STATUS_PICKED_UP_COMPLETED") PICKED_UP_COMPLETED("STATUS_PICKED_UP_COMPLETED"),
    @Json(name = "STATUS_CANCEL_REQUESTED") CANCEL_REQUESTED("STATUS_CANCEL_REQUESTED"),
    @Json(name = "STATUS_CANCELLED") CANCELLED("STATUS_CANCELLED"),
    @Json(name = "STATUS_ABANDONED") ABANDONED("STATUS_ABANDONED");

    /**
     * Override [toString()] to return [value] instead of the enum variable name.
     */
    override fun toString(): String = value

    companion object {
        /**
         * Converts the provided [data] to a [String] on success, null otherwise.
         */
        fun encode(data: Any?) = if (data is TicketStatus) "$data" else null

        /**
         * Returns a [TicketStatus] if [data] is not null and is equal to any of the enum values.
         */
        fun decode(data: Any?): TicketStatus? = data?.let {
            // Matching ignores case and compares against value, not the enum name.
            // "status_created" gives CREATED, while "CREATED" gives null.
            val normalizedEnumValue = "$data".lowercase()
            // An unknown string yields null rather than throwing.
            values().find { enumValue -> "$enumValue".lowercase() == normalizedEnumValue }
        }
    }
}
