/*
 * Immutable record of one coupon transaction that both Moshi and kotlinx.serialization can map to
 * and from JSON.
 */
package com.norlelio.mall.trx.manager_crm

import com.norlelio.mall.trx.tools.DateSerializer
import com.squareup.moshi.Json

import java.util.Date

import kotlinx.serialization.Serializable

@Serializable
data class CouponTransaction(
    @Json(name = "transaction_id")
    val id: String,
    @Json(name = "transaction_date")
    @Serializable(with = DateSerializer::class)
    val transactionDate: Date,
    @Json(name = "transaction_type")
    val transactionType: String,
    @Json(name = "coupon_serial_no")
    val couponSerialNo: String,
    @Json(name = "coupon_type")
    val couponType: String,
    @Json(name = "external_ref_id")
    val externalRefId: String,
    val name: String,
    val reason: String,
)
