/*
 * Serializable holder for a coupon's image URL, which may be null.
 */
package com.norlelio.mall.trx.manager_crm

import kotlinx.serialization.Serializable

@Serializable
data class CouponImage(
    val url: String?
)
