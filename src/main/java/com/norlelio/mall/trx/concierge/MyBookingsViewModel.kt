/*
 * Exposes the shared repository's bookings and login state, and reloads bookings on request while
 * tracking the load in isRefreshing.
 */
package com.norlelio.mall.trx.concierge

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.norlelio.mall.trx.manager_cms.concierge.CMSGetBookingsAPI
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.services.DataRepository

class MyBookingsViewModel : ViewModel() {
    val bookings get() = DataRepository.bookings
    val isLoggedIn get() = DataRepository.isLoggedIn

    val isRefreshing = MutableLiveData(false)

    fun getBookings(callback: (Outcome) -> Unit) {
        // Set before the request and cleared in its callback, so a refresh indicator stays on
        // until an outcome arrives.
        isRefreshing.value = true
        CMSGetBookingsAPI.request { outcome ->
            isRefreshing.value = false
            callback(outcome)
        }
    }
}
