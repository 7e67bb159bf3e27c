package com.melviren.trx.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Payment status
 *
 * Values: PENDING,FAILED,SUCCESS,REFUNDED
 */

@JsonClass(generateAdapter = false)
enum class PaymentStatusEnum(val value: kotlin.String) {    @Json(name = "PENDING") PENDING("PENDING"),
    @Json(name = "FAILED") FAILED("FAILED"),
    @Json(name = "SUCCESS") SUCCESS("SUCCESS"),
    @Json(name = "REFUNDED") REFUNDED("REFUNDED");

    /**
     * Returns the serialized value.
     */
    override fun toString(): String = value

    companion object {
        /**
         * Converts [data] to its [String] value if it is a [PaymentStatusEnum], null otherwise.
         */
        fun encode(`data`: kotlin.Any?): kotlin.String?  = if (data is PaymentStatusEnum) "${data.toString()}" else null

        /**
         * Returns a valid [PaymentStatusEnum] for [data], matched case-insensitively, null otherwise.
         */
        fun decode(`data`: kotlin.Any?): com.melviren.trx.models.PaymentStatusEnum?  {
            // Null returns null, and text outside these four values also returns null.
            data ?: return null
            val normalizedData = "${data.toString()}".lowercase()
            // Matching is case-insensitive on value. decode("refunded") returns REFUNDED, and an
            // enum instance passed in is returned as is.
            return values().firstOrNull{ value ->
                data == value || normalizedData == "${value.toString()}".lowercase()
            }
        }
    }
}
