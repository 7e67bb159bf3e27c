/*
 * Requests a password-reset OTP for the entered phone number and keeps the email and OTP that the
 * request returns.
 */
package com.norlelio.mall.trx.login

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.norlelio.mall.trx.manager_crm.api.CRMSendResetOTPAPI
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.tools.getCallingCode

class LoginResetViewModel: ViewModel() {

    val phoneNumber = MutableLiveData("")
    /**
     * Starts out as the result of getCallingCode() rather than empty.
     */
    val formattedPhoneNumber = MutableLiveData(getCallingCode())
    val email = MutableLiveData("")
    val otp = MutableLiveData("")

    fun sendResetOTP(callback: (Outcome) -> Unit) {
        // A null phone number is sent as "". email and otp are set before the callback, so the
        // callback can read them.
        CRMSendResetOTPAPI.request(phoneNumber.value ?: "") { sentEmail, sentOtp, outcome ->
            email.value = sentEmail
            otp.value = sentOtp
            callback.invoke(outcome)
        }
    }
}
