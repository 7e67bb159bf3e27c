/*
 * Backs the concierge tab. It exposes the shared login, service and membership LiveData held in
 * DataRepository and reloads services through the CMS services request. The refresh flag is
 * cleared before the outcome is handed back to the caller.
 */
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
    val isLoggedIn: MutableLiveData<Boolean> get() = DataRepository.isLoggedIn
    val services: MutableLiveData<Map<Int, Service>> get() = DataRepository.services
    val membership: MutableLiveData<Membership> get() = DataRepository.membership

    /**
     * isRefreshing is reset on every outcome, success or failure, before the callback runs.
     */
    fun getServices(callback: (Outcome) -> Unit) {
        isRefreshing.value = true
        CMSGetServicesAPI.request {
            isRefreshing.value = false
            callback(it)
        }
    }
}
