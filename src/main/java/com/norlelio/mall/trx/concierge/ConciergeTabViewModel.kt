package com.norlelio.mall.trx.concierge

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.melviren.trx.models.Service
import com.norlelio.mall.trx.manager_cms.concierge.CMSGetServicesAPI
import com.norlelio.mall.trx.manager_crm.Membership
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.services.DataRepository

class ConciergeTabViewModel : ViewModel() {
    val isRefreshing = MutableLiveData<Boolean>(false)
    fun isLoggedIn(): MutableLiveData<Boolean> = DataRepository.isLoggedIn()
    fun getServices(): MutableLiveData<Map<Int, Service>> = DataRepository.getServices()
    fun getMembership(): MutableLiveData<Membership> = DataRepository.getMembership()

    /**
     * isRefreshing is true while the request runs and is cleared before the callback, so callbacks
     * see false.
     */
    fun getServices(callback: (Outcome) -> Unit) {
        isRefreshing.value = true
        CMSGetServicesAPI.request {
            // LiveData.value may only be set on the main thread, so this callback must arrive
            // there.
            isRefreshing.value = false
            callback(it)
        }
    }
}
