package com.melviren.trx.models

import com.squareup.moshi.Json
import java.io.Serializable

/**
 * 구역 정보
 * @param code 코드명. P1 또는 EV.
 * @param available 남은 구역 공간.
 * @param title 구역 별 명칭.
 */
data class GetAvailabilityZone (
    @Json(name = "code") val code: String,
    @Json(name = "available") val available: Int,
    @Json(name = "title") val title: String
): Serializable {
    /**
     * Fixed UID, so older streams still load after a field change unless this number changes.
     */
    companion object {
        private const val serialVersionUID: Long = 123
    }
}
