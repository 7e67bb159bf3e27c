/*
 * Carries one vehicle number, which Moshi reads and writes under the "vehicle_no" key.
 */
package com.melviren.trx.models

import com.squareup.moshi.Json
import java.io.Serializable

data class DeleteVehicleRequest(
    @Json(name = "vehicle_no")
    val vehicleNo: String,
) : Serializable {
    companion object {
        private const val serialVersionUID = 123L
    }
}
