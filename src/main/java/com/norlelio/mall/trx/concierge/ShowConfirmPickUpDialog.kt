/*
 * A callback that sets the caller's confirm-pick-up flag to true each time it is invoked.
 */
package com.norlelio.mall.trx.concierge

import androidx.compose.runtime.MutableState

internal class ShowConfirmPickUpDialog(private val isConfirmPickUpDialog: MutableState<Boolean>): () -> Unit {

    override fun invoke() {
        isConfirmPickUpDialog.value = true
    }
}
