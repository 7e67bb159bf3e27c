/*
 * Distinguishes the two kinds of reward: coupons and vouchers.
 */
package com.norlelio.mall.trx.manager_crm

enum class RewardKind {
    COUPON,
    VOUCHER
}
