/*
 * Enables account deletion only after the user types a confirmation word, then calls the CRM
 * delete request, with isLoading set around it.
 */
package com.norlelio.mall.trx.account

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.norlelio.mall.trx.manager_crm.api.CRMDeleteAccountRequestAPI
import com.norlelio.mall.trx.models.Outcome

class DeleteAccountViewModel : ViewModel() {
    var deleteText = MutableLiveData("")
    var isLoading = MutableLiveData(false)
    var isDeleteEnabled = MutableLiveData(false)

    fun checkEnable() {
        // Exact, case-sensitive match without trimming, so "Delete" or "delete " keeps deletion
        // disabled.
        isDeleteEnabled.value = deleteText.value == "delete"
    }

    fun deleteAccount(callback: (Outcome) -> Unit) {
        isLoading.value = true
        CRMDeleteAccountRequestAPI.request {
            isLoading.value = false
            callback(it)
        }
    }
}
