/*
 * Invoking this passes the payment type's name, not its id, to onClickItem.
 */
package com.norlelio.mall.trx.rewards

import com.norlelio.mall.trx.manager_crm.PaymentType

class PaymentItemClick(private val onClickItem: (String) -> Unit, private val paymentType : PaymentType) {
    operator fun invoke() {
        onClickItem(paymentType.name)
    }
}
