package com.melviren.trx.models

import com.squareup.moshi.Json
import java.io.Serializable

/**
 * 이벤트 예약 에러 정보
 * @property errorCode ErrorCode Enum
 * @property statusCode 에러 코드
 * @property title 타이틀
 * @property detail 상세 설명
 */
data class GetEventReservationException(
    @Json(name = "error_code") val errorCode: GetEventReservationErrorCode,
    @Json(name = "status_code") val statusCode: Int? = 400,
    @Json(name = "title") val title: String? = "",
    @Json(name = "detail") val detail: String? = "",
) : Serializable {
    /**
     * Fixed UID; Java serializes errorCode by constant name, so renaming a constant breaks stored
     * objects.
     */
    companion object {
        private const val serialVersionUID: Long = 123
    }
}
