/*
 * Stores the retyped password, flags a mismatch with the password, then rechecks completion.
 */
package com.norlelio.mall.trx.login

import androidx.compose.runtime.State

///////////////////////////////////////////////////////////////////////////////
// Retype Password
///////////////////////////////////////////////////////////////////////////////
class RetypePasswordInputAction(
  private val viewModel: LoginRegisterViewModel,
  private val password: State<String>,
  private val retypePassword: State<String>
):(String)->Unit{
  override fun invoke(it: String) {
    viewModel.retypePassword.value=it
    // The check compares the constructor's States, not the argument; equal strings clear the flag.
    viewModel.isRetypePasswordError.value=(password.value != retypePassword.value)
    viewModel.checkEnableComplete()
  }
}
