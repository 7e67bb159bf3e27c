/*
 * Saves edited email text, flags an invalid address, then rechecks completion.
 */
package com.norlelio.mall.trx.login

import androidx.compose.runtime.State
import androidx.compose.ui.text.input.TextFieldValue

import com.norlelio.mall.trx.tools.isEmailValid

///////////////////////////////////////////////////////////////////////////////
// Email
///////////////////////////////////////////////////////////////////////////////
class EmailInputAction (
  private val viewModel: LoginRegisterViewModel,
  private val email: State<String?>
):(TextFieldValue)->Unit{
  override fun invoke(it: TextFieldValue) {
    viewModel.apply {
      this.email.value = it.text
      // Validation reads the constructor's email State, not the view model field written above; a
      // null value means no error, and spaces are trimmed before isEmailValid.
      isEmailError.value = this@EmailInputAction.email.value?.trim()?.let { !it.isEmailValid()} == true
      checkEnableComplete()
    }
  }
}
