/*
 * Handles an Outcome. A Failure copies its title and message into DataRepository's shared dialog
 * state and then shows the dialog. Success and any other outcome change nothing.
 */
package com.norlelio.mall.trx.concierge

import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.services.DataRepository

internal object CancelTicketFailureHandler: (Outcome) -> Unit {

    override fun invoke(it: Outcome) {

        if (it is Outcome.Success) {

        } else if (it is Outcome.Failure) {

            DataRepository.dialogTitle.value = it.title
            DataRepository.dialogMessage.value = it.message
            DataRepository.isDialogShown.value = true
        }
    }
}
