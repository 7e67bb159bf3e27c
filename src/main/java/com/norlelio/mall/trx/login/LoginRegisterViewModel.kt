package com.norlelio.mall.trx.login

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.norlelio.mall.trx.manager_crm.Gender
import com.norlelio.mall.trx.manager_crm.api.CRMGetOtpAPI
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.tools.callingCode
import com.norlelio.mall.trx.tools.isNumberValid
import com.norlelio.mall.trx.tools.networkCountryIso
import java.util.Date

class LoginRegisterViewModel: ViewModel() {

    val phoneNumber = MutableLiveData("")
    val formattedPhoneNumber = MutableLiveData(callingCode)
    var otp: String? = ""
    val firstName = MutableLiveData("")
    var lastName = MutableLiveData("")
    var email = MutableLiveData("")
    var gender = MutableLiveData<Gender?>(null)
    var password = MutableLiveData("")
    var retypePassword = MutableLiveData("")
    var postalCode = MutableLiveData("")
    var dob = MutableLiveData<Date>()

    var isConsentChecked = MutableLiveData(false)
    var isCreatePasswordError = MutableLiveData(false)
    var isRetypePasswordError = MutableLiveData(false)
    var isEmailError = MutableLiveData(false)
    var isEnableComplete = MutableLiveData(false)
    var isLoading = MutableLiveData(false)
    var isFormEdited = MutableLiveData(false)

    fun checkEnableComplete() {
        isFormEdited.value = true
        isEnableComplete.value = firstName.value != "" &&
                lastName.value != "" &&
                gender.value?.name != null &&
                phoneNumber.value != "" &&
                phoneNumber.value?.let { isNumberValid(it, networkCountryIso) } == true &&
                email.value != "" &&
                postalCode.value != "" &&
                password.value != "" &&
                isCreatePasswordError.value == false &&
                isRetypePasswordError.value == false &&
                isEmailError.value == false &&
                isConsentChecked.value == true
    }

    fun getOtp(callback: (Outcome) -> Unit) {
        CRMGetOtpAPI.request(phoneNumber.value ?: "") { newOtp, outcome ->
            otp = newOtp
            callback.invoke(outcome)
        }
    }
}
