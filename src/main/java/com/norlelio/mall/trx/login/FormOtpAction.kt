/*
 * Bundles the focus manager, view model, completion callback and the form's State objects so that
 * a no-argument click can call getOTP. The fields are held as States rather than plain values, so
 * getOTP can read them as they are when the click happens, not when the action was built.
 */
package com.norlelio.mall.trx.login

import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusManager

import com.norlelio.mall.trx.manager_crm.Gender
import com.norlelio.mall.trx.navigation.login.LoginOTP

import java.util.Date

///////////////////////////////////////////////////////////////////////////////
// Form OTP
///////////////////////////////////////////////////////////////////////////////
class FormOtpAction(
  private val focusManager: FocusManager,
  private val viewModel: LoginRegisterViewModel,
  private val onClickComplete: (loginOtpArgs: LoginOTP.LoginOTPArgs) -> Unit,
  private val firstName: State<String>,
  private val lastName: State<String>,
  private val email: State<String>,
  private val gender: State<Gender>,
  private val password: State<String>,
  private val postalCode: State<String>,
  private val phoneNumber: State<String>,
  private val dob: State<Date?>
):()->Unit{
  override fun invoke() {
    // Forwards every captured argument by position; dob is the only nullable one, and no check
    // runs before the call.
    getOTP(
      focusManager,
      viewModel,
      onClickComplete,
      firstName,
      lastName,
      email,
      gender,
      password,
      postalCode,
      phoneNumber,
      dob)
  }
}
