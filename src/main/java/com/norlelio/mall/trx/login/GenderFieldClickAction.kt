/*
 * Opens the gender selection dialog on click; focus is cleared first, so a focused text field
 * gives up focus before the dialog flag turns true.
 */
package com.norlelio.mall.trx.login

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager

///////////////////////////////////////////////////////////////////////////////
// Gender
///////////////////////////////////////////////////////////////////////////////
class GenderFieldClickAction(private val focusManager: FocusManager, private val isGenderSelectionDialog:MutableState<Boolean>):()->Unit {
  override fun invoke() {
    focusManager.clearFocus()
    isGenderSelectionDialog.value = true
  }
}
