/*
 * Handles a back press: if the form has unsaved edits it shows the progress-loss dialog, otherwise
 * it runs the back callback.
 */
package com.norlelio.mall.trx.account

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

internal class BackPressHandler(
    private val onClickBack: () -> Unit,
    private val isFormEdited: State<Boolean>,
    private val progressLossDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        if (isFormEdited.value) {
            progressLossDialog.value = true
        } else {
            onClickBack()
        }
    }
}
