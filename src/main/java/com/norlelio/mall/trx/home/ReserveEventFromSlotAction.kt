/*
 * Has the same body as ReserveEventAction: a no-argument callback running reserveEvent with these
 * two arguments.
 */
package com.norlelio.mall.trx.home

class ReserveEventFromSlotAction(
    private val viewModel: EventExclusiveRSVPViewModel,
    private val onSuccessReserve: (Int) -> Unit
) : () -> Unit {
    override fun invoke() {
        reserveEvent(viewModel, onSuccessReserve)
    }
}
