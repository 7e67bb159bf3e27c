/*
 * Save click handler that passes the view model and the success-dialog flag to the focus manager's
 * editProfile extension.
 */
package com.norlelio.mall.trx.account

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager

internal class SaveProfileClick(
    private val focusManager: FocusManager,
    private val viewModel: EditProfileViewModel,
    private val isSuccessDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        focusManager.editProfile(viewModel, isSuccessDialog)
    }
}
