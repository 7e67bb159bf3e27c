package com.melviren.trx.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Parking Zone Type
 *
 * Values: GENERAL,DISABLED,LADY,ELECTRIC,NOT_IN_USE,WASH_BAY,PREMIUM
 */

@JsonClass(generateAdapter = false)
enum class ParkingZoneType(val value: kotlin.String) {
    @Json(name = "GENERAL") GENERAL("GENERAL"),
    @Json(name = "DISABLED") DISABLED("DISABLED"),
    @Json(name = "LADY") LADY("LADY"),
    @Json(name = "ELECTRIC") ELECTRIC("ELECTRIC"),
    @Json(name = "NOT_IN_USE") NOT_IN_USE("NOT_IN_USE"),
    @Json(name = "WASH_BAY") WASH_BAY("WASH_BAY"),
    @Json(name = "PREMIUM") PREMIUM("PREMIUM");

    /**
     * Returns the serialized value.
     */
    override fun toString(): String = value

    companion object {
        /**
         * Converts [data] to its [String] value if it is a [ParkingZoneType], null otherwise.
         */
        fun encode(`data`: kotlin.Any?): kotlin.String?  = if (data is ParkingZoneType) "${data.toString()}" else null

        /**
         * Returns a valid [ParkingZoneType] for [data], matched case-insensitively, null otherwise.
         */
        fun decode(`data`: kotlin.Any?): com.melviren.trx.models.ParkingZoneType?  {
            data ?: return null
            val normalizedData = "${data.toString()}".lowercase()
            // Only case is normalized, so "not_in_use" returns NOT_IN_USE, but "Not In Use" or
            // "not-in-use" returns null.
            return values().firstOrNull{ value ->
                data == value || normalizedData == "${value.toString()}".lowercase()
            }
        }
    }
}
