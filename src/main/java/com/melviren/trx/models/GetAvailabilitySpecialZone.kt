package com.melviren.trx.models

import com.squareup.moshi.Json
import java.io.Serializable

/**
 * 구역 정보
 * @param code 코드명. P1 또는 EV.
 * @param zone 특정 구역 내용.
 */
data class GetAvailabilitySpecialZone (
    @Json(name = "code") val code: ParkingZoneType,
    @Json(name = "zone") val zone: List<GetAvailabilityZone>,
): Serializable {
    /**
     * Fixed UID; every element of the zone list must also be Serializable.
     */
    companion object {
        private const val serialVersionUID: Long = 123
    }
}
