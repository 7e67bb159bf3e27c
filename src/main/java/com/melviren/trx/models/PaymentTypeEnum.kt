package com.melviren.trx.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Payment type
 *
 * Values: CARD,TOUCH_N_GO,GRABPAY,DUITNOW_OBW,MINUS
 */

@JsonClass(generateAdapter = false)
enum class PaymentTypeEnum(val value: kotlin.String) {    @Json(name = "card") CARD("card"),
    @Json(name = "touch_n_go") TOUCH_N_GO("touch_n_go"),
    @Json(name = "grabpay") GRABPAY("grabpay"),
    @Json(name = "duitnow_obw") DUITNOW_OBW("duitnow_obw"),
    /**
     * decode matches only "-". The text "MINUS" returns null because matching uses the value, not
     * the constant name.
     */
    @Json(name = "-") MINUS("-");

    /**
     * Returns the serialized value.
     */
    override fun toString(): String = value

    companion object {
        /**
         * Converts [data] to its [String] value if it is a [PaymentTypeEnum], null otherwise.
         */
        fun encode(`data`: kotlin.Any?): kotlin.String?  = if (data is PaymentTypeEnum) "${data.toString()}" else null

        /**
         * Returns a valid [PaymentTypeEnum] for [data], matched case-insensitively, null otherwise.
         */
        fun decode(`data`: kotlin.Any?): com.melviren.trx.models.PaymentTypeEnum?  {
            data ?: return null
            // Lowercasing lets "CARD" match the value "card" and "GrabPay" match "grabpay".
            // Underscores must still be present, as in "touch_n_go".
            val normalizedData = "${data.toString()}".lowercase()
            return values().firstOrNull{ value ->
                data == value || normalizedData == "${value.toString()}".lowercase()
            }
        }
    }
}
