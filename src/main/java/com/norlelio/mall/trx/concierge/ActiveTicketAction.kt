/*
 * Wraps getActiveTicket, with its view model and image URI state, as a no-argument callback
 * object.
 */
package com.norlelio.mall.trx.concierge

import android.net.Uri
import androidx.compose.runtime.State

class ActiveTicketAction(
    private val viewModel: CallForValetViewModel,
    private val imageUriTempState: State<Uri?>
) : () -> Unit {
    override fun invoke() {
        getActiveTicket(viewModel, imageUriTempState)
    }
}
