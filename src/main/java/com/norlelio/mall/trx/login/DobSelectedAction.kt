/*
 * Stores the given Date as the view model's dob; it does not call checkEnableComplete.
 */
package com.norlelio.mall.trx.login

import java.util.Date

///////////////////////////////////////////////////////////////////////////////
// DOB
///////////////////////////////////////////////////////////////////////////////
class DobSelectedAction(private val viewModel: LoginRegisterViewModel):(Date)->Unit {
  override fun invoke(it: Date) {
    viewModel.dob.value=it
  }
}
