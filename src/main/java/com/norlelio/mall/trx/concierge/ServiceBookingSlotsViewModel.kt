/*
 * Holds slot-booking state for the service chosen by args.serviceId: the service comes from the
 * repository's services, the chosen date and its display text are kept here, and slots are filled
 * by a request for a given date.
 */
package com.norlelio.mall.trx.concierge

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import com.melviren.trx.models.Service
import com.melviren.trx.models.Slot
import com.norlelio.mall.trx.manager_cms.concierge.CMSGetSlotsAPI
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.navigation.concierge.ServiceBookingSlots
import com.norlelio.mall.trx.services.DataRepository
import java.util.Date

class ServiceBookingSlotsViewModel(val args: ServiceBookingSlots.ServiceBookingSlotsArgs) : ViewModel() {
    private val _services get() = DataRepository.services
    /**
     * Built once at construction, so it tracks the LiveData the getter returned then; null
     * services give null.
     */
    val service: LiveData<Service?> = _services.map { it?.get(args.serviceId) }

    val selectedDate = MutableLiveData(Date())
    val formattedDate = MutableLiveData("")
    val slots = MutableLiveData<List<Slot>>(emptyList())

    fun clearDate() {
        formattedDate.value = ""
    }

    fun getBookingSlots(date: Date, callback: (Outcome) -> Unit) {
        // slots is replaced before the callback, so the caller sees the new list when it handles
        // the outcome.
        CMSGetSlotsAPI.request(args.serviceId, date) { outcome, list ->
            slots.value = list
            callback(outcome)
        }
    }
}
