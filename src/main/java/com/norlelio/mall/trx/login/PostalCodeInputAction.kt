/*
 * Stores edited postal code text in the view model with no format check, then calls
 * checkEnableComplete.
 */
package com.norlelio.mall.trx.login

import androidx.compose.ui.text.input.TextFieldValue

///////////////////////////////////////////////////////////////////////////////
// Postal Code
///////////////////////////////////////////////////////////////////////////////
class PostalCodeInputAction(private val viewModel: LoginRegisterViewModel):(TextFieldValue)->Unit {
  override fun invoke(it: TextFieldValue) {
    viewModel.postalCode.value = it.text
    viewModel.checkEnableComplete()
  }
}
