/*
 * Holds the contact-form state, prefilling name, email and phone from the repository profile once,
 * when the model is created. Each edit should call checkEnable, which enables submit only when
 * every field is filled and the email is valid. Submitting sends the fields to the CMS request
 * while isLoading is true.
 */
package com.norlelio.mall.trx.account

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.melviren.trx.models.SubjectEnum
import com.norlelio.mall.trx.manager_cms.contactus.CMSCreateContactUsFormAPI
import com.norlelio.mall.trx.manager_crm.Profile
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.services.DataRepository
import com.norlelio.mall.trx.tools.formatNumberRFC3966
import com.norlelio.mall.trx.tools.isEmailValid
import com.norlelio.mall.trx.tools.getNetworkCountryIso
import com.norlelio.mall.trx.tools.phoneNumber

class ContactUsViewModel : ViewModel() {
    /**
     * Reads the repository's shared LiveData on each access, but the prefilled fields below copy
     * only its value at construction time.
     */
    val profile: MutableLiveData<Profile> get() = DataRepository.profile

    val selectedSubject = MutableLiveData<SubjectEnum?>()
    val message = MutableLiveData<String?>("")
    val name = MutableLiveData(profile.value?.name)
    val email = MutableLiveData(profile.value?.email)
    /**
     * Null if the profile, its phone number or any formatting step yields null, which keeps submit
     * disabled until a number is entered.
     */
    val contactNumber = MutableLiveData(
        profile.value?.phoneNumber?.phoneNumber(getNetworkCountryIso())?.formatNumberRFC3966()
    )
    var isFormEdited = MutableLiveData(false)
    val isSubjectSelectionDialog = MutableLiveData(false)
    val isEnableSubmit = MutableLiveData(false)
    val isLoading = MutableLiveData(false)
    val isSuccessDialog = MutableLiveData(false)

    fun checkEnable() {
        isFormEdited.value = true
        // The email is trimmed before validation, so trailing spaces pass; it is trimmed again
        // when sent.
        isEnableSubmit.value =
            selectedSubject.value != null
                    && !message.value.isNullOrEmpty()
                    && !name.value.isNullOrEmpty()
                    && !email.value.isNullOrEmpty() && email.value?.trim()?.isEmailValid() == true
                    && !contactNumber.value.isNullOrEmpty()
    }

    fun createContactUsForm(callback: (Outcome) -> Unit) {
        isLoading.value = true
        // Null fields go out as empty strings and a missing subject as GENERAL_ENQUIRY; "Hi\nBye"
        // is sent as "Hi<br>Bye".
        CMSCreateContactUsFormAPI.request(
            name = name.value ?: "",
            email = email.value?.trim() ?: "",
            phone = contactNumber.value ?: "",
            // Line breaks are sent as HTML
            message = message.value?.replace("\n", "<br>") ?: "",
            subject = selectedSubject.value ?: SubjectEnum.GENERAL_ENQUIRY
        ) {
            isLoading.value = false
            callback(it)
        }
    }
}

/**
 * The when has no else branch, so each new SubjectEnum constant needs a label here.
 */
fun SubjectEnum.formattedText(): String {
    return when (this) {
        SubjectEnum.GENERAL_ENQUIRY -> "General Enquiry"
        SubjectEnum.FEEDBACK -> "Feedback"
    }
}
