/*
 * Pairs a model string with an id as a two-field JSON body that is also Java-serializable.
 */
package com.melviren.trx.models

import com.squareup.moshi.Json
import java.io.Serializable

data class ChargeMetadataRequest(
        @Json(name = "model") val model: String,
        @Json(name = "id") val id: String,
): Serializable {
    companion object {
        private const val serialVersionUID: Long = 123
    }
}
