package com.norlelio.mall.trx.home

import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.services.DataRepository

/**
 * Creates the reservation for the selected slot and pax. On success hands the new reservation's id
 * to onSuccessReserve; on failure shows the shared error dialog.
 */
fun reserveEvent(viewModel: EventExclusiveRSVPViewModel, onSuccessReserve: (Int) -> Unit) {
    viewModel.createEventReservation { outcome, reservation ->
        if (outcome is Outcome.Success) {
            // A success without a reservation leaves the screen as it is.
            if (reservation != null) {
                onSuccessReserve(reservation.id)
            }
        } else if (outcome is Outcome.Failure) {
            DataRepository.dialogTitle.value = outcome.title
            DataRepository.dialogMessage.value = outcome.message
            DataRepository.isDialogShown.value = true
        }
    }
}
