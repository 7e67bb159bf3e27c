package com.melviren.trx.models

import com.squareup.moshi.Json
import java.io.Serializable
import java.net.URI

/**
 * Payment Trx
 *
 * @param id Payment id
 * @param status Payment status
 * @param chargeId Charge id
 * @param paymentType
 * @param amount Amount
 * @param errorMessage Error message
 * @param redirectUrl Redirect URL for redirecting after payment
 */
data class Payment(
    @Json(name = "id") val id: Int,
    @Json(name = "redirect_url") val redirectUrl: URI?,
    @Json(name = "status") val status: PaymentStatusEnum? = null,
    @Json(name = "charge_id") val chargeId: kotlin.String? = null,
    @Json(name = "payment_type") val paymentType: PaymentTypeEnum? = null,
    @Json(name = "amount") val amount: kotlin.Int? = null,
    @Json(name = "error_message") val errorMessage: kotlin.String? = null
): Serializable{

    companion object {
        /**
         * Java serialization of a Payment also covers its URI and enum fields, which are
         * themselves Serializable. Keep this ID fixed so stored instances stay readable.
         */
        private const val serialVersionUID: Long = 123
    }

}
