/*
 * Holds one car record mapped from JSON by Moshi: the first five fields are required strings, and
 * the last three are nullable with defaults.
 */
package com.melviren.trx.models

import com.squareup.moshi.Json
import java.io.Serializable

/**
 * When omitted from a constructor call, found defaults to true, while geoId and checked default to
 * null.
 */
data class CarInfo(
        @Json(name = "id") val id: String,
        @Json(name = "zone") val zone: String,
        @Json(name = "level") val level: String,
        @Json(name = "image") val image: String,
        @Json(name = "pillar") val pillar: String,
        @Json(name = "geo_id") val geoId: String? = null,
        @Json(name = "found") val found: Boolean? = true,
        @Json(name = "checked") val checked: Boolean? = null,
): Serializable {
    companion object {
        /**
         * A fixed UID keeps Java serialization from rejecting stored copies because of a computed
         * UID mismatch.
         */
        private const val serialVersionUID: Long = 123
    }
}
