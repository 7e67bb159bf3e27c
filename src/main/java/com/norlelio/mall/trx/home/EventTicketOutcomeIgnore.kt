package com.norlelio.mall.trx.home

import com.norlelio.mall.trx.models.Outcome

// Discards the outcome of a background reload of the reservations.
object EventTicketOutcomeIgnore : (Outcome) -> Unit {
    /**
     * Both success and failure are dropped, so reload errors stay silent.
     */
    override fun invoke(value: Outcome) {
    }
}
