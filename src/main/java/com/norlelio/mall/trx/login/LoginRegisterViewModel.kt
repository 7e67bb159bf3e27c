/*
 * Backs the registration form by holding each field, its error flags and the enable state as
 * LiveData for the UI to observe. Each setter hands its value to an input-action object bound to
 * this ViewModel, and checkEnableComplete turns the current fields and flags into
 * isEnableComplete. getOtp sends the entered phone number to CRMGetOtpAPI and keeps the returned
 * code in otp before reporting the outcome.
 */
package com.norlelio.mall.trx.login

import androidx.compose.runtime.State
import androidx.compose.ui.text.input.TextFieldValue
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.norlelio.mall.trx.manager_crm.Gender
import com.norlelio.mall.trx.manager_crm.api.CRMGetOtpAPI
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.tools.getCallingCode
import com.norlelio.mall.trx.tools.isNumberValid
import com.norlelio.mall.trx.tools.getNetworkCountryIso
import java.util.Date

class LoginRegisterViewModel: ViewModel() {

    val phoneNumber = MutableLiveData("")
    /**
     * Starts out as the result of getCallingCode() instead of empty, unlike phoneNumber.
     */
    val formattedPhoneNumber = MutableLiveData(getCallingCode())
    /**
     * A plain nullable property rather than LiveData, so the UI is not notified when getOtp
     * replaces it.
     */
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

    /**
     * Sets isFormEdited on every call, even when the result is false. isEnableComplete is true
     * only when every required text field is non-empty, a gender is chosen, the phone number is
     * valid for getNetworkCountryIso(), all three error flags are exactly false and consent is
     * true. A null flag therefore also blocks the button. For example, a fully filled form with
     * consent unchecked gives false. dob is not checked, and retypePassword counts only through
     * isRetypePasswordError.
     */
    fun checkEnableComplete() {
        isFormEdited.value = true
        isEnableComplete.value = firstName.value != "" &&
                lastName.value != "" &&
                gender.value?.name != null &&
                phoneNumber.value != "" &&
                phoneNumber.value?.let { it.isNumberValid(getNetworkCountryIso()) } == true &&
                email.value != "" &&
                postalCode.value != "" &&
                password.value != "" &&
                isCreatePasswordError.value == false &&
                isRetypePasswordError.value == false &&
                isEmailError.value == false &&
                isConsentChecked.value == true
    }

    // The form's input handlers. Each one stores the value, runs its field's check (email format,
    // password length, retype match, phone number parsing) and re-evaluates the enable check.
    fun setFirstName(value: TextFieldValue) = FirstNameInputAction(this)(value)

    fun setLastName(value: TextFieldValue) = LastNameInputAction(this)(value)

    /**
     * The phone field supplies a raw String, which is wrapped in a TextFieldValue because that is
     * the type the phone action takes.
     */
    fun setPhoneNumber(text: String) = PhoneNumberInputAction(this)(TextFieldValue(text))

    fun setEmail(value: TextFieldValue) = EmailInputAction(this, currentValue(email))(value)

    fun setDob(date: Date) = DobSelectedAction(this)(date)

    // The date field's clear icon.
    fun onDobClick() = DobClearAction(this)()

    fun setPostalCode(value: TextFieldValue) = PostalCodeInputAction(this)(value)

    fun setPassword(value: String) =
        PasswordInputAction(this, currentValue(password), currentValue(retypePassword))(value)

    fun setRetypePassword(value: String) =
        RetypePasswordInputAction(this, currentValue(password), currentValue(retypePassword))(value)

    fun setConsentChecked(checked: Boolean) = ConsentCheckedAction(this)(checked)

    // The input handlers compare the form through State; this one reads the field's current value,
    // so a check made right after a change sees that change.
    private fun currentValue(data: MutableLiveData<String>) = object : State<String> {
        // A null LiveData value reads as "", so checks always see a String.
        override val value: String get() = data.value ?: ""
    }

    fun getOtp(callback: (Outcome) -> Unit) {
        // A null phone number is sent as "". otp is stored before the callback runs, so the
        // callback can already read the new code.
        CRMGetOtpAPI.request(phoneNumber.value ?: "") { newOtp, outcome ->
            otp = newOtp
            callback.invoke(outcome)
        }
    }
}
