/*
 * Reward puts a Coupon or a Voucher into one serializable shape, tagged by RewardKind, so callers
 * can handle either kind. Each secondary constructor copies only the fields its source has and
 * sets the rest to null. The helper methods then read this shared shape to give the first image,
 * first store, parent stores, the expiry date as text, and whether it is an external coupon.
 */
package com.norlelio.mall.trx.manager_crm

import com.norlelio.common72.toString
import com.norlelio.mall.trx.tools.DateSerializer
import java.util.Date
import kotlinx.serialization.Serializable

@Serializable
data class Reward(
    val kind: RewardKind,
    val id: String,
    val name: String,
    @Serializable(DateSerializer::class)
    val expiryDate: Date,
    val terms: String?,
    val imageURLs: List<String?>?,
    val couponQr: String?,
    @Serializable(DateSerializer::class)
    val couponQrExpiryDate: Date?,
    val couponType: String?,  // "external" for external coupons
    val externalRefId: String?,
    val voucherRecordId: String?,
    val voucherStatus: String?,
    val voucherValue: Int?,
    val voucherNo: String?,
    var participatingStores: List<Store>?,
) {
    /**
     * imageURLs keeps one entry per coupon image in the same order, even when that url is null. If
     * the coupon has no images list, imageURLs is null.
     */
    constructor(coupon: Coupon) : this(
        kind = RewardKind.COUPON,
        id = coupon.id,
        name = coupon.name,
        expiryDate = coupon.couponExpiryDatetime,
        terms = coupon.terms,
        imageURLs = coupon.images?.map { it.url },
        couponQr = coupon.couponQr,
        couponQrExpiryDate = coupon.couponQrExpiryDatetime,
        couponType = coupon.couponType,
        externalRefId = coupon.externalRefId,
        voucherRecordId = null,
        voucherStatus = null,
        voucherValue = null,
        voucherNo = null,
        participatingStores = coupon.participatingStores,
    )

    /**
     * The display name is built from the voucher value, so a value of 50 gives "RM 50 Voucher".
     * All coupon-only fields stay null.
     */
    constructor(voucher: Voucher) : this(
        kind = RewardKind.VOUCHER,
        id = voucher.id,
        name = "RM ${voucher.voucherValue} Voucher",
        expiryDate = voucher.voucherExpiryDate,
        terms = voucher.terms,
        imageURLs = null,
        couponQr = null,
        couponQrExpiryDate = null,
        couponType = null,
        externalRefId = null,
        voucherRecordId = voucher.voucherRecordId,
        voucherStatus = voucher.voucherStatus,
        voucherValue = voucher.voucherValue,
        voucherNo = voucher.voucherNo,
        participatingStores = voucher.participatingStores,
    )

    fun getImageURL(): String? {
        // Returns null when the list is null or empty. It can also return null when the first
        // entry is itself null.
        return this.imageURLs?.firstOrNull()
    }

    fun getExpiryLongMonthDateText(): String {
        return expiryDate.toString("d MMMM yyyy")  // like 16 January 2024
    }

    fun getExpiryShortMonthDateText(): String {
        return expiryDate.toString("d MMM yyyy")  // like 16 Jan 2024
    }

    fun getFirstParticipatingStore(): Store? {
        // Returns null both when no store list was given and when the list is empty.
        return participatingStores?.firstOrNull()
    }

    /**
     * Only stores whose abuzzPOI is present and reports isParent are kept, so a store with no
     * abuzzPOI is dropped. A null list stays null rather than becoming empty.
     */
    fun getParentParticipatingStores(): List<Store>? {
        return participatingStores?.filter { it.abuzzPOI?.isParent == true }
    }

    fun isExternalCoupon(): Boolean {
        // Only an exact, case-sensitive match counts. Voucher-built rewards have a null
        // couponType, so this always returns false for them.
        return couponType == "external"
    }
}
