/*
 * Back handler that shows the progress loss dialog for an edited form and otherwise calls
 * onClickBack.
 */
package com.norlelio.mall.trx.login

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

class LoginRegisterScreenBackAction(
  private val onClickBack: () -> Unit,
  private val isFormEdited: State<Boolean?>,
  private val progressLossDialog: MutableState<Boolean>,
  ):()->Unit{
  override fun invoke() {
    // A null isFormEdited counts as not edited.
    if (isFormEdited.value == true) {
      progressLossDialog.value = true
    } else {
      onClickBack()
    }
  }
}
