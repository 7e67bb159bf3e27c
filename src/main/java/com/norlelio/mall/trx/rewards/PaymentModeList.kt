/*
 * Pairs a payment type with a flag marking whether it comes first.
 */
package com.norlelio.mall.trx.rewards

import com.norlelio.mall.trx.manager_crm.PaymentType

data class PaymentModeList(
    val paymentMode: PaymentType,
    val isFirst: Boolean
)
