/*
 * Finishes a reservation refresh. The refreshing flag is cleared whatever the outcome. A success
 * needs nothing more, and a failure is shown only as a short toast.
 */
package com.norlelio.mall.trx.home

import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.tools.showSimpleToast

class EventTicketRefreshOutcomeHandler(
    private val viewModel: EventTicketViewModel
) : (Outcome) -> Unit {
    override fun invoke(value: Outcome) {
        viewModel.isRefreshing.value = false
        when (value) {
            is Outcome.Success -> {

            }

            is Outcome.Failure -> {
                showSimpleToast(value.message)
            }
        }
    }
}
