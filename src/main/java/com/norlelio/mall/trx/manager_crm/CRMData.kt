package com.norlelio.mall.trx.manager_crm

import kotlinx.serialization.Serializable

/**
 * The JSON file for the CRM is in the following format
 * ```
 * {
 *   "membership": {
 *     ...
 *   },
 *
 *   "profile": {
 *     ...
 *   },
 *
 *   "PDPAConsent": {
 *     ...
 *   },
 *
 *   "notifications": [
 *      ...
 *   ],
 *
 *   "receipts": [
 *     ...
 *   ],
 *
 *   "stores": [
 *     ...
 *   ],
 *
 *   "paymentTypes": [
 *     ...
 *   ],
 *
 *   "catalogues": [
 *     ...
 *   ],
 *
 *   "coupons": [
 *     ...
 *   ],
 *
 *   "vouchers": [
 *     ...
 *   ],
 *
 *   "couponTransactions": [
 *     ...
 *   ],
 *
 *   "voucherTransactions": [
 *     ...
 *   ],
 * }
 * ```
 */
@Serializable
data class CRMData(
    var membership: Membership? = null,
    var profile: Profile? = null,
    var PDPAConsent: PDPAConsent? = null,
    var notifications: List<Notification> = emptyList(),
    var receipts: List<Receipt> = emptyList(),
    var stores: List<Store> = emptyList(),
    var paymentTypes: List<PaymentType> = emptyList(),
    var catalogues: List<Catalogue> = emptyList(),
    var coupons: List<Coupon> = emptyList(),
    var vouchers: List<Voucher> = emptyList(),
    var couponTransactions: List<CouponTransaction> = emptyList(),
    var voucherTransactions: List<VoucherTransaction> = emptyList(),
)
