package com.norlelio.mall.trx.account

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.norlelio.mall.trx.manager_crm.api.CRMGetProfileAPI
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.services.DataRepository

class AccountTabViewModel : ViewModel() {

    fun isLoggedIn() = DataRepository.isLoggedIn
    /**
     * This overload reads the repository's profile; the callback overload below requests it from
     * the server.
     */
    fun getProfile() = DataRepository.profile

    private val isRefreshing = MutableLiveData(false)
    fun isRefreshing() = isRefreshing

    fun getProfile(callback: (Outcome) -> Unit) {
        CRMGetProfileAPI.request(callback)
    }

    /**
     * Reloads the profile of a logged-in user: with isRefreshing the refreshing flag is shown until
     * the request answers and a failure is toasted; without it the reload is silent.
     */
    fun getUser(isRefreshing: Boolean, isLoggedIn: Boolean) {
        if (isRefreshing) RefreshProfileIfLoggedIn(this, mutableStateOf(isLoggedIn))()
        else if (isLoggedIn) refreshProfile(this)
    }
}
