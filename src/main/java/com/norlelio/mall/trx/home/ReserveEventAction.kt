/*
 * Adapts reserveEvent to a no-argument callback, forwarding the view model and onSuccessReserve
 * unchanged.
 */
package com.norlelio.mall.trx.home

class ReserveEventAction(
    private val viewModel: EventExclusiveRSVPViewModel,
    private val onSuccessReserve: (Int) -> Unit
) : () -> Unit {
    override fun invoke() {
        reserveEvent(viewModel, onSuccessReserve)
    }
}
