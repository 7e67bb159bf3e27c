/*
 * Merges coupon and voucher transactions into one serializable record so that both kinds can share
 * one list. Each secondary constructor copies the shared fields, tags rewardKind and sets the
 * other kind's fields to null. The getters then derive display text and flags from the stored
 * values.
 */
package com.norlelio.mall.trx.manager_crm

import com.norlelio.common72.toString
import com.norlelio.mall.trx.tools.DateSerializer
import java.util.Date
import kotlinx.serialization.Serializable

@Serializable
data class Transaction(
    val rewardKind: RewardKind,
    val id: String,
    @Serializable(with = DateSerializer::class)
    val date: Date,
    val type: String,
    val reason: String,
    val couponSerialNo: String?,
    val name: String?,
    val couponType: String?,
    val externalRefId: String?,
    val voucherId: String?,
    val voucherValue: Int?,
    val voucherNo: String?,
) {
    /**
     * All three voucher fields are null here, so voucherValue tells nothing about a coupon.
     */
    constructor(couponTransaction: CouponTransaction) : this(
        rewardKind = RewardKind.COUPON,
        id = couponTransaction.id,
        date = couponTransaction.transactionDate,
        type = couponTransaction.transactionType,
        reason = couponTransaction.reason,
        couponSerialNo = couponTransaction.couponSerialNo,
        name = couponTransaction.name,
        couponType = couponTransaction.couponType,
        externalRefId = couponTransaction.externalRefId,
        voucherId = null,
        voucherValue = null,
        voucherNo = null
    )
    /**
     * Name reuses voucherNo, so voucher rows fill name just as coupons do.
     */
    constructor(voucherTransaction: VoucherTransaction) : this(
        rewardKind = RewardKind.VOUCHER,
        id = voucherTransaction.id,
        date = voucherTransaction.transactionDate,
        type = voucherTransaction.transactionType,
        reason = voucherTransaction.reason,
        couponSerialNo = null,
        name = voucherTransaction.voucherNo,
        couponType = null,
        externalRefId = null,
        voucherId = voucherTransaction.voucherId,
        voucherValue = voucherTransaction.voucherValue,
        voucherNo = voucherTransaction.voucherNo
    )

    val transactionDisplayTitle: String
        get() = type
    /**
     * The pattern gives day and month without leading zeros and a 12-hour clock, and lowercase
     * turns the AM/PM marker into am/pm.
     */
    val transactionDisplayDateTime: String
        get() = "On " + date.toString("d-M-yyyy, h:mma").lowercase()
    /**
     * This is an exact, case-sensitive match, so "External" gives false.
     */
    val isExternalCoupon: Boolean
        get() = couponType == "external"
    /**
     * This is also case-sensitive and compares only the raw type string.
     */
    val isUsed: Boolean
        get() = type == "Used"
}
