/*
 * Copies edited text into the view model's firstName, then calls checkEnableComplete; the write
 * comes first so that call runs after the update.
 */
package com.norlelio.mall.trx.login

import androidx.compose.ui.text.input.TextFieldValue

///////////////////////////////////////////////////////////////////////////////
// First Name
///////////////////////////////////////////////////////////////////////////////
class FirstNameInputAction(private val viewModel:LoginRegisterViewModel):(TextFieldValue)->Unit {
  override fun invoke(it: TextFieldValue) {
    viewModel.apply {
      firstName.value = it.text
      checkEnableComplete()
    }
  }
}
