/*
 * Exposes shared event reservations and a refreshing flag that is true while one reservations
 * request runs, then passes on its outcome.
 */
package com.norlelio.mall.trx.home

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.norlelio.mall.trx.manager_cms.event.CMSGetEventReservationsAPI
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.services.DataRepository

class EventTicketsViewModel : ViewModel() {

    val eventReservations get() = DataRepository.eventReservations
    val isRefreshing = MutableLiveData(false)

    fun getEventReservations(callback: (Outcome) -> Unit) {
        isRefreshing.value = true
        CMSGetEventReservationsAPI.request {
            // Cleared before the callback runs, so the caller already sees false.
            isRefreshing.value = false
            callback(it)
        }
    }
}
