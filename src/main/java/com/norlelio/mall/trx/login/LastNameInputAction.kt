/*
 * Stores edited text as the view model's lastName, then calls checkEnableComplete; unlike the
 * email and password actions, it sets no error flag.
 */
package com.norlelio.mall.trx.login

import androidx.compose.ui.text.input.TextFieldValue

///////////////////////////////////////////////////////////////////////////////
// Last Name
///////////////////////////////////////////////////////////////////////////////
class LastNameInputAction(private val viewModel: LoginRegisterViewModel):(TextFieldValue)->Unit {
  override fun invoke(it: TextFieldValue) {
    viewModel.apply {
      lastName.value = (it.text)
      checkEnableComplete()
    }
  }
}
