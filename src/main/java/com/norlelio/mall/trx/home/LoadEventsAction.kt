/*
 * Exposes viewModel.getEvents as a no-argument callback, handing it ShowOutcomeFailureToast.
 */
package com.norlelio.mall.trx.home

class LoadEventsAction(private val viewModel: EventExclusiveRSVPViewModel) : () -> Unit
{
    override fun invoke() {
        viewModel.getEvents(ShowOutcomeFailureToast)
    }
}
