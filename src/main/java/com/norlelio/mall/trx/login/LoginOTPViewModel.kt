/*
 * Holds the state for entering a one-time code during registration. The registration details come
 * from the navigation arguments and are copied into read-only fields, and LiveData holds the
 * entered code, the label and a loading flag. getOtp requests a new code, and in debug builds it
 * rewrites the label to show that code. register sends the stored details with the current otp
 * value, so otp must be filled in before register is called.
 */
package com.norlelio.mall.trx.login

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.norlelio.mall.trx.manager_crm.api.CRMGetOtpAPI
import com.norlelio.mall.trx.manager_crm.api.CRMRegisterAPI
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.navigation.login.LoginOTP
import com.norlelio.mall.trx.tools.isDebug
import com.norlelio.mall.trx.tools.getNetworkCountryIso
import com.norlelio.mall.trx.tools.formatNumberRFC3966
import com.norlelio.mall.trx.tools.phoneNumber

import java.util.Date

class LoginOTPViewModel(val args: LoginOTP.LoginOTPArgs) : ViewModel() {

    val firstName = args.firstName
    val lastName = args.lastName
    val email = args.email

    val gender = args.gender
    val password = args.password
    val postalCode = args.postalCode
    val phoneNumber = args.phoneNumber
    val dob = args.dob

    val code = MutableLiveData("")
    var otp = MutableLiveData("")
    val otpLabel = MutableLiveData(
        "Please enter the 6-digit code that was sent to ${
            "+${args.phoneNumber}".phoneNumber(getNetworkCountryIso())?.formatNumberRFC3966()
        }"
    )

    init {
        // Debug builds show the received OTP on screen
        if (isDebug()) {
            // This appends to the label built just above, which works because otpLabel is declared
            // before this init block.
            otpLabel.value += "\n\nOTP: ${args.otp}"
        }
    }

    val isLoading = MutableLiveData(false)

    fun getOtp(phoneNumber: String, callback: (outcome: Outcome) -> Unit) {
        kotlin.run {
            val number = phoneNumber.trim()
            CRMGetOtpAPI.request(
                phoneNumber = if (number.startsWith("+")) number else "+$number"
            ) { otp, outcome ->
                if (isDebug()) {
                    // The label is rebuilt from the number in the arguments, not from the number
                    // just requested.
                    val numberRFC3966 =
                        "+${args.phoneNumber}".phoneNumber(getNetworkCountryIso())?.formatNumberRFC3966()
                    otpLabel.value = "Please enter the 6-digit code that was sent to ${numberRFC3966}\n\nOTP: ${otp}"
                }

                callback(outcome)
            }
        }
    }

    fun register(callback: (outcome: Outcome) -> Unit) {
        // The phone number is sent trimmed but without the plus that getOtp adds; gender is
        // lowercased, as "Female" becomes "female", and dob becomes a Date only when present.
        CRMRegisterAPI.request(
            phoneNumber = phoneNumber.trim(),
            otp = otp.value.toString(),
            firstName = firstName,
            lastName = lastName,
            email = email,
            gender = gender.lowercase(),
            password = password,
            postalCode = postalCode,
            dob = dob?.let { Date(it) },
            outcome = { callback(it) }
        )
    }
}
