/*
 * Holds the view model, the image Uri state and both dialog flags as a no-argument callback, and
 * each call forwards them unchanged to submitReceipt.
 */
package com.norlelio.mall.trx.rewards

import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

class SubmitReceiptAction(
    private val viewModel: ReceiptSubmitViewModel,
    private val imageUri: State<Uri?>,
    private val isSuccessDialog: MutableState<Boolean>,
    private val isFailedDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        submitReceipt(viewModel, imageUri, isSuccessDialog, isFailedDialog)
    }
}
