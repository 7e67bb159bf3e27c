/*
 * Exposes one service from the repository's shared services LiveData, picked by the serviceId in
 * the navigation args, and re-emits it whenever the repository emits.
 */
package com.norlelio.mall.trx.concierge

import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import com.melviren.trx.models.Service
import com.norlelio.mall.trx.navigation.concierge.ServiceTerms
import com.norlelio.mall.trx.services.DataRepository

class ServiceTermsConditionsViewModel(val args: ServiceTerms.ServiceTermsArgs)  : ViewModel() {
    private val servicesData get() = DataRepository.services

    val service = servicesData.map {
        it?.get(args.serviceId)
    }
}
