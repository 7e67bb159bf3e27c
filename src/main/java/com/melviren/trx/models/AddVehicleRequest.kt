/*
 * Serializable request body carrying a single vehicle number under the JSON key "vehicle_no".
 */
package com.melviren.trx.models

import com.squareup.moshi.Json
import java.io.Serializable

data class AddVehicleRequest (
    @Json(name = "vehicle_no") val vehicleNo: String
) : Serializable {
    companion object {
        private const val serialVersionUID = 123L
    }
}
