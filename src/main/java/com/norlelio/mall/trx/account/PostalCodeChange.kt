/*
 * Copies edited postal-code text into the view model, then has it recheck whether saving is
 * enabled.
 */
package com.norlelio.mall.trx.account

import androidx.compose.ui.text.input.TextFieldValue

internal class PostalCodeChange(
    private val viewModel: EditProfileViewModel
) : (TextFieldValue) -> Unit {
    override fun invoke(value: TextFieldValue) {
        viewModel.postalCode.value = value.text
        viewModel.checkEnableSave()
    }
}
