/*
 * Holds an editable copy of the stored profile as LiveData fields, each seeded once from
 * DataRepository when the view model is created. The screen updates the fields and calls
 * checkEnableSave after edits, which marks the form edited and recomputes whether saving is
 * allowed. updateProfile builds a Profile from the fields, blanking address parts when the address
 * section is off, and posts it through CRMUpdateProfileAPI with isLoading raised until the
 * response arrives.
 */
package com.norlelio.mall.trx.account

import androidx.compose.ui.text.intl.Locale
import androidx.compose.ui.text.toLowerCase
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.norlelio.mall.trx.manager_crm.Gender
import com.norlelio.mall.trx.manager_crm.Profile
import com.norlelio.mall.trx.manager_crm.api.CRMUpdateProfileAPI
import com.norlelio.mall.trx.manager_crm.genders
import com.norlelio.mall.trx.manager_internal.Country
import com.norlelio.mall.trx.manager_internal.MalaysiaState
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.services.DataRepository
import java.util.Date

class EditProfileViewModel: ViewModel() {
    private val _countries get() = DataRepository.countries
    val profile get() = DataRepository.profile.value
    val states get() = DataRepository.states

    // repository countries with Malaysia moved to the front
    val countries: MutableLiveData<List<Country>?> = MutableLiveData(_countries.value?.let { list ->
        list.toMutableList().apply {
            // The copy keeps the order of list, so list.indexOf gives the right position to
            // remove. With no country named Malaysia the order is unchanged, and a null repository
            // value leaves this LiveData null.
            list.find { it.name == "Malaysia" }?.let { malaysia ->
                removeAt(list.indexOf(malaysia))
                add(0, malaysia)
            }
        }
    })
    val firstName = MutableLiveData(profile?.given_name)
    var lastName = MutableLiveData(profile?.family_name)
    var email = MutableLiveData(profile?.email)
    /**
     * A gender whose name matches genderText takes its code from genders. Otherwise the code is
     * genderText itself, which toString turns into "null" when there is no profile or no text.
     */
    var gender: MutableLiveData<Gender?> = MutableLiveData( genders.values.find { it.name == profile?.genderText } ?.code?.let {
                                                            Gender(code=it, name=profile?.genderText ?: "") } ?:
                                                            Gender(code=profile?.genderText.toString(), name=profile?.genderText ?: ""))
    var dob = MutableLiveData(profile?.dob)
    var phoneNumber = MutableLiveData(profile?.formattedPhoneNumber)
    var address = MutableLiveData(profile?.address)
    var city = MutableLiveData(profile?.city)
    var state = MutableLiveData(states.value?.let { l -> l.find { it.name == profile?.state } } ?.id?.let { MalaysiaState(id=it, name=profile?.state ?: "") } ?:
                                MalaysiaState(id=profile?.state.toString(), name=profile?.state ?: ""))
    /**
     * countries is declared above, so its reordered list is already set when this runs. The state
     * on the line above follows the same match-or-fallback rule against the repository states.
     */
    var country = MutableLiveData(countries.value?.let { l -> l.find { it.name == profile?.country } } ?.id?.let { Country(id = it, name=profile?.country ?: "") } ?:
                                  Country(id=profile?.country.toString(), name=profile?.country ?: ""))
    var postalCode = MutableLiveData(profile?.postalCode)


    // status
    var isEmailError = MutableLiveData(false)
    var isEnableSave = MutableLiveData(false)
    var isLoading = MutableLiveData(false)
    var isFormEdited = MutableLiveData(false)
    var isEnableAddress = MutableLiveData(profile?.isMalaysia)

    /**
     * Values are compared with empty strings, so a null field counts as filled. The city, state
     * and postal code are required unless isEnableAddress is exactly false, so a null value also
     * requires them.
     */
    fun checkEnableSave() {
        isFormEdited.value = true
        isEnableSave.value = listOf(
            firstName.value != "",
            lastName.value != "",
            gender.value?.name != "",
            email.value != "",
            country.value?.name != "",
            isEmailError.value == false,
            isEnableAddress.value == false || (city.value != "" && state.value?.name != "" && postalCode.value != "")
        ).all { it }
    }

    /**
     * The mobile prefix and number come from the stored profile rather than phoneNumber, and
     * gender is sent lowercased in the current locale.
     */
    fun updateProfile(callback: (Outcome) -> Unit) {
        isLoading.value = true
        val profile = Profile(
            given_name = firstName.value ?: "",
            family_name = lastName.value ?: "",
            mobileCountryPrefix = profile?.mobileCountryPrefix,
            mobile = profile?.mobile,
            email = email.value ?: "",
            gender = gender.value?.name?.toLowerCase(Locale.current) ?: "",
            dob = dob.value,
            address = if (isEnableAddress.value == true) address.value ?: "" else "",
            city =  if (isEnableAddress.value == true) city.value ?: "" else "",
            postalCode =  if (isEnableAddress.value == true) postalCode.value ?: "" else "",
            state =  if (isEnableAddress.value == true) state.value?.name ?: "" else "",
            country = country.value?.name ?: "",
        )
        CRMUpdateProfileAPI.request(profile) {
            isLoading.value = false
            callback(it)
        }
    }
}
