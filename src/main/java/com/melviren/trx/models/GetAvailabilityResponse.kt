package com.melviren.trx.models

import com.squareup.moshi.Json
import java.io.Serializable

/**
 * 메인정보
 * @param zones 구역 정보 이며 P1, P2 등 일반 주차장 리스트.
 * @param specials 특정 타입 주차장 이며 장애인, EV 등에서 사용되는 특별 주차장 리스트.
 */
data class GetAvailabilityResponse (
    @Json(name = "zones") val zones: List<GetAvailabilityZone>,
    @Json(name = "specials") val specials: List<GetAvailabilitySpecialZone>
): Serializable {
    /**
     * Fixed so Java serialization never derives a UID from the fields; changing it makes older
     * streams fail to load.
     */
    companion object {
        private const val serialVersionUID: Long = 123
    }
}
