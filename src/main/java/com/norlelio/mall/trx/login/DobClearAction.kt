/*
 * Clears the view model's dob value by setting it to null.
 */
package com.norlelio.mall.trx.login

class DobClearAction(private val viewModel: LoginRegisterViewModel):()->Unit {
  override fun invoke() {
    viewModel.dob.value = null
  }
}
