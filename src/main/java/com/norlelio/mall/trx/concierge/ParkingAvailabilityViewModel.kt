/*
 * Exposes the repository's zone and special-zone availability and offers two ways to request
 * car-park availability: one passes the Outcome to a caller, and the other only drives
 * isRefreshing.
 */
package com.norlelio.mall.trx.concierge

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.norlelio.mall.trx.manager_cms.parking.CMSGetCarparkAvailabilityAPI
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.services.DataRepository

class ParkingAvailabilityViewModel : ViewModel() {
    val isRefreshing = MutableLiveData(false)
    /**
     * Getters, so each read goes back to DataRepository.
     */
    val zonesAvailability get() = DataRepository.zonesAvailability
    val specialZonesAvailability get() = DataRepository.specialZonesAvailability

    fun getParkingAvailability(callback: (Outcome) -> Unit) {
        CMSGetCarparkAvailabilityAPI.request { callback(it) }
    }

    /**
     * Pull-to-refresh: the same request as getParkingAvailability, shown through isRefreshing.
     */
    fun parkingAvailabilityRefresh() {
        isRefreshing.value = true
        // The outcome is dropped here; only isRefreshing shows that the request finished.
        CMSGetCarparkAvailabilityAPI.request {
            isRefreshing.value = false
        }
    }
}
