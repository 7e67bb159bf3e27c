/*
 * A refresh callback that raises the refreshing flag before reloading reservations. The outcome
 * handler lowers it again.
 */
package com.norlelio.mall.trx.home

class EventTicketRefreshAction(private val viewModel: EventTicketViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.isRefreshing.value = true
        viewModel.getEventReservations(EventTicketRefreshOutcomeHandler(viewModel))
    }
}
