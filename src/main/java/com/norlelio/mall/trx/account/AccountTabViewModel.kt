package com.norlelio.mall.trx.account

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.norlelio.mall.trx.manager_crm.api.CRMGetProfileAPI
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.services.DataRepository

class AccountTabViewModel : ViewModel() {

    fun isLoggedIn() = DataRepository.isLoggedIn()
    /**
     * This overload reads the repository's profile; the callback overload below requests it from
     * the server.
     */
    fun getProfile() = DataRepository.getProfile()

    private val isRefreshing = MutableLiveData(false)
    fun isRefreshing() = isRefreshing

    fun getProfile(callback: (Outcome) -> Unit) {
        CRMGetProfileAPI.request(callback)
    }
}
