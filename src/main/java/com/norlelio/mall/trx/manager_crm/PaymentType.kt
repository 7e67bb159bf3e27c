/*
 * Describes a payment method: an id read from the payment_id key, a name, and an optional category
 * and issuer.
 */
package com.norlelio.mall.trx.manager_crm

import com.squareup.moshi.Json
import kotlinx.serialization.Serializable

@Serializable
data class PaymentType (
    @Json(name = "payment_id") val id: String,
    val name: String,
    val category: String?,
    val issuer: String?,
) {
    /**
     * Rebuilt on each read as the name with one leading space, so "Visa" gives " Visa".
     */
    val keyword: String get() {
        return " $name"
    }
}
