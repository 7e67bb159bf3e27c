/*
 * Holds one voucher transaction record that both Moshi and kotlinx.serialization can convert to
 * and from JSON.
 */
package com.norlelio.mall.trx.manager_crm

import com.norlelio.mall.trx.tools.DateSerializer
import com.squareup.moshi.Json
import kotlinx.serialization.Serializable
import java.util.Date

@Serializable
data class VoucherTransaction (
    @Json(name = "transaction_id")      val id: String,
    @Json(name = "transaction_date")    @Serializable(with = DateSerializer::class) val transactionDate: Date,
    @Json(name = "transaction_type")    val transactionType : String,
    @Json(name= "voucher_id")           val voucherId : String,
    @Json(name= "voucher_no")           val voucherNo : String,
    @Json(name= "voucher_value")        val voucherValue : Int,
    val reason: String
)
