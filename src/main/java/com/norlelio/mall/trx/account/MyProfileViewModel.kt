/*
 * Exposes the repository profile LiveData and forwards CRMGetProfileAPI's Outcome to the caller.
 * isRefreshing starts false and getProfile does not change it.
 */
package com.norlelio.mall.trx.account

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.norlelio.mall.trx.manager_crm.api.CRMGetProfileAPI
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.services.DataRepository

class MyProfileViewModel : ViewModel() {
    val profile get() = DataRepository.profile
    val isRefreshing = MutableLiveData(false)

    fun getProfile(callback: (Outcome) -> Unit) {
        CRMGetProfileAPI.request {
            callback(it)
        }
    }

}
