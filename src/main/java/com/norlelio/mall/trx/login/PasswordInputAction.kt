/*
 * Stores a new password, updates both error flags, then rechecks completion.
 */
package com.norlelio.mall.trx.login

import androidx.compose.runtime.State

///////////////////////////////////////////////////////////////////////////////
// Password
///////////////////////////////////////////////////////////////////////////////
class PasswordInputAction(
  private val viewModel: LoginRegisterViewModel,
  private val password: State<String>,
  private val retypePassword: State<String>):(String)->Unit{
  override fun invoke(it: String) {
    with(viewModel) {
      this.password.value = it
      // A password under 8 characters is an error: length 7 sets the flag, and length 8 clears it.
      isCreatePasswordError.value = it.length < 8
      // The mismatch check compares the constructor's States, not the argument.
      isRetypePasswordError.value = this@PasswordInputAction.password.value != this@PasswordInputAction.retypePassword.value
      checkEnableComplete()
    }
  }
}
