/*
 * Copies edited phone-number text into the view model's phone number state.
 */
package com.norlelio.mall.trx.account

import androidx.compose.ui.text.input.TextFieldValue

internal class PhoneNumberChange(
    private val viewModel: EditProfileViewModel
) : (TextFieldValue) -> Unit {
    override fun invoke(value: TextFieldValue) {
        viewModel.phoneNumber.value = value.text
    }

}
