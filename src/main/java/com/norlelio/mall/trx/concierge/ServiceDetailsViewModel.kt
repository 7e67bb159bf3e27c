/*
 * Looks up one service by args.serviceId in the repository's services and exposes login state;
 * getServices requests the services again and passes the Outcome straight to the caller.
 */
package com.norlelio.mall.trx.concierge

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import com.melviren.trx.models.Service
import com.norlelio.mall.trx.manager_cms.concierge.CMSGetServicesAPI
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.navigation.concierge.ServiceDetails
import com.norlelio.mall.trx.services.DataRepository

class ServiceDetailsViewModel(val args: ServiceDetails.ServiceDetailsArgs) : ViewModel() {
    private val _services get() = DataRepository.services
    /**
     * Built once at construction from the LiveData DataRepository returned then.
     */
    val service: LiveData<Service?> = _services.map { it?.get(args.serviceId) }

    val isLoggedIn get() = DataRepository.isLoggedIn

    fun getServices(callback: (Outcome) -> Unit) {
        CMSGetServicesAPI.request { callback(it) }
    }
}
