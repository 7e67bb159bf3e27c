/*
 * Holds the change-password form as LiveData fields and submits it through CRMUpdatePasswordAPI.
 * checkEnableSave recomputes isEnableSave only from the current values, so it has to be called
 * again after any field or error flag changes. changePassword raises isLoading for the length of
 * the request.
 */
package com.norlelio.mall.trx.account

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.norlelio.mall.trx.manager_crm.CRMManager
import com.norlelio.mall.trx.manager_crm.api.CRMUpdatePasswordAPI
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.services.DataRepository

class ChangePasswordViewModel : ViewModel() {

    val currentPassword = MutableLiveData("")

    var newPassword = MutableLiveData("")
    var retypeNewPassword = MutableLiveData("")

    var isCreatePasswordError = MutableLiveData(false)
    var isRetypePasswordError = MutableLiveData(false)

    var isEnableSave = MutableLiveData(false)

    var isLoading = MutableLiveData(false)

    fun getProfile() = DataRepository.profile.value

    /**
     * Save is enabled only when all three fields differ from the empty string and both error flags
     * are exactly false; a null flag blocks saving.
     */
    fun checkEnableSave() {
        isEnableSave.value =
            currentPassword.value != ""
            && newPassword.value != ""
            && retypeNewPassword.value != ""
            && isCreatePasswordError.value == false
            && isRetypePasswordError.value == false
    }

    fun changePassword(callback: (Outcome) -> Unit) {
        isLoading.value = true

        // Null field values are sent as empty strings.
        CRMUpdatePasswordAPI.request(
            currentPassword = currentPassword.value ?: "",
            newPassword = newPassword.value ?: ""
        ) {
            // Loading is cleared before the caller's callback runs, so the callback already sees
            // it finished.
            isLoading.value = false
            callback(it)
        }
    }

    fun logout() {
        CRMManager.logout()
    }
}
