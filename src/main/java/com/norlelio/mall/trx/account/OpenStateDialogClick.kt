/*
 * Clears current input focus, then sets the isStateSelectionDialog state to true so the state
 * choice can open.
 */
package com.norlelio.mall.trx.account

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager

internal class OpenStateDialogClick(
    private val focusManager: FocusManager,
    private val isStateSelectionDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        focusManager.clearFocus()
        isStateSelectionDialog.value = true
    }
}
