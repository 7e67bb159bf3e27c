/*
 * Stores trimmed email text in the view model, flags an invalid email, then rechecks whether
 * saving is enabled.
 */
package com.norlelio.mall.trx.account

import androidx.compose.runtime.State
import androidx.compose.ui.text.input.TextFieldValue
import com.norlelio.mall.trx.tools.isEmailValid

internal class EmailChange(
    private val viewModel: EditProfileViewModel,
    private val email: State<String?>
) : (TextFieldValue) -> Unit {
    override fun invoke(value: TextFieldValue) {
        viewModel.email.value = value.text.trim()
        // The flag is read from the email state passed in at construction, and a null email counts
        // as no error.
        viewModel.isEmailError.value = email.value?.trim()?.let { !it.isEmailValid() } ?: false
        viewModel.checkEnableSave()
    }
}
