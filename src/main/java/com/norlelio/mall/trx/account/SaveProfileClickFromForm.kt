/*
 * Form-level save handler that, like SaveProfileClick, passes the view model and the
 * success-dialog flag to editProfile on the focus manager.
 */
package com.norlelio.mall.trx.account

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager

internal class SaveProfileClickFromForm(
    private val focusManager: FocusManager,
    private val viewModel: EditProfileViewModel,
    private val isSuccessDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        focusManager.editProfile(viewModel, isSuccessDialog)
    }
}
