/*
 * Supports entering a reset code and a new password for the email and phone number carried in the
 * navigation args. emailLabel shows the masked email, and in debug builds it also shows the OTP.
 * resetPassword submits the email, the code and the new password. resendResetOTP requests a fresh
 * code by phone and, in debug, refreshes the label with that code.
 */
package com.norlelio.mall.trx.login

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.norlelio.common72.maskEmail
import com.norlelio.mall.trx.manager_crm.api.CRMResetPasswordWithOTPAPI
import com.norlelio.mall.trx.manager_crm.api.CRMSendResetOTPAPI
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.navigation.login.LoginResetNewPassword
import com.norlelio.mall.trx.tools.isDebug

class LoginResetNewPasswordViewModel(args: LoginResetNewPassword.LoginResetNewPasswordArgs): ViewModel() {

    val email = args.email
    val phoneNumber = args.phoneNumber
    val code = MutableLiveData("")
    val newPassword = MutableLiveData("")
    val retypePassword = MutableLiveData("")
    val emailLabel = MutableLiveData("Please enter the code that was sent to ${email.maskEmail()} *")
    /**
     * In debug builds this replaces the initial label with one that appends the OTP passed in the
     * args.
     */
    init {
        if (isDebug()) {
            emailLabel.value = "Please enter the code that was sent to ${email.maskEmail()} * \n\nOTP: ${args.otp}"
        }
    }

    var isCreatePasswordError = MutableLiveData(false)
    var isRetypePasswordError = MutableLiveData(false)
    var isLoading = MutableLiveData(false)
    var isEnableComplete = MutableLiveData(false)


    /**
     * Requires only a non-empty code and both error flags exactly false. newPassword being empty
     * is not checked here, and a null flag disables the button.
     */
    fun checkEnableComplete() {
        isEnableComplete.value = code.value != "" &&
                isCreatePasswordError.value == false &&
                isRetypePasswordError.value == false
    }


    fun resetPassword(callback: (Outcome) -> Unit) {
        // A null code or password is sent as "".
        val otpCode = code.value ?: ""
        CRMResetPasswordWithOTPAPI.request(email, otpCode, newPassword.value ?: "") { outcome ->
            callback.invoke(outcome)
        }
    }

    fun resendResetOTP(callback: (Outcome) -> Unit) {
        // The email returned by the request is ignored, so the label keeps using the email from
        // the args.
        CRMSendResetOTPAPI.request(phoneNumber) { _, sentOtp, outcome ->
            if (isDebug()) emailLabel.value = "Please enter the code that was sent to ${email.maskEmail()} * \n\nOTP: $sentOtp"
            callback.invoke(outcome)
        }
    }
}
