/*
 * Wraps getBookings as a no-argument action bound to one view model and login state.
 */
package com.norlelio.mall.trx.concierge

import androidx.compose.runtime.State

private class GetBookingsAction(
    val viewModel: MyBookingsViewModel,
    val isLoggedIn: State<Boolean>,
) : () -> Unit {
    override fun invoke() {
        getBookings(viewModel, isLoggedIn)
    }
}
