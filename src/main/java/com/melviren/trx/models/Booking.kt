/*
 * Serializable booking mapped from snake_case JSON keys: an OffsetDateTime from/to window, an
 * active flag, a concierge Service, a Double price and a nullable Payment.
 */
package com.melviren.trx.models

import com.squareup.moshi.Json
import java.io.Serializable
import java.time.OffsetDateTime

data class Booking (
    @Json(name = "id")val id: Int,
    @Json(name = "from_datetime")val fromDatetime: OffsetDateTime,
    @Json(name = "to_datetime")val toDatetime: OffsetDateTime,
    @Json(name = "is_active")val isActive: Boolean,
    @Json(name = "concierge_service")val conciergeService: Service,
    @Json(name = "price")val price: Double,
    @Json(name = "payment")val payment: Payment?
) : Serializable {
    /**
     * A fixed serialVersionUID lets Java deserialization accept stored instances as long as the
     * class stays compatible.
     */
    companion object {
        private const val serialVersionUID = 123L
    }
}
