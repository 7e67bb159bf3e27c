/*
 * Stores the consent checkbox value in the view model, then calls checkEnableComplete after that
 * write.
 */
package com.norlelio.mall.trx.login

///////////////////////////////////////////////////////////////////////////////
// Consent Checked
///////////////////////////////////////////////////////////////////////////////
class ConsentCheckedAction(private val viewModel: LoginRegisterViewModel):(Boolean) -> Unit {
  override fun invoke(it: Boolean) {
    viewModel.isConsentChecked.value = it
    viewModel.checkEnableComplete()
  }
}
