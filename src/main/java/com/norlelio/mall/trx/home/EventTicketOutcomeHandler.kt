/*
 * Handles the result of submitting a scanned code. It first marks the scan as done and clears the
 * view model's stored code. A success then reloads the reservations and opens the success dialog.
 * A failure fills and shows the shared error dialog instead.
 */
package com.norlelio.mall.trx.home

import androidx.compose.runtime.MutableState
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.services.DataRepository

class EventTicketOutcomeHandler(
    private val viewModel: EventTicketViewModel,
    private val isQrcodeScanned: MutableState<Boolean>,
    private val isSuccessDialog: MutableState<Boolean>
) : (Outcome) -> Unit {
    override fun invoke(value: Outcome) {
        isQrcodeScanned.value = true
        viewModel.qrcode.value = null
        when (value) {
            is Outcome.Success -> {
                // The reload's own result is discarded, so a failed reload shows no message here.
                viewModel.getEventReservations(EventTicketOutcomeIgnore)
                isSuccessDialog.value = true
            }

            is Outcome.Failure -> {
                DataRepository.dialogTitle.value = value.title
                DataRepository.dialogMessage.value = value.message
                DataRepository.isDialogShown.value = true
            }
        }
    }
}
