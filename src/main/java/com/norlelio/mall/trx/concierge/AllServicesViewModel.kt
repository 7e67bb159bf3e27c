/*
 * Starts an amenities listing fetch when created and exposes the repository's amenitiesListing for
 * the UI to observe.
 */
package com.norlelio.mall.trx.concierge

import androidx.lifecycle.ViewModel
import com.norlelio.mall.trx.manager_achoc.AdhocDataManager
import com.norlelio.mall.trx.services.DataRepository

class AllServicesViewModel : ViewModel() {

    init {
        AdhocDataManager.getAmenitiesListing {
            it
        }
    }

    val amenities
        get() = DataRepository.amenitiesListing
}
