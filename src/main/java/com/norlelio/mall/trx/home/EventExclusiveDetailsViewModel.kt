/*
 * Exposes one exclusive event, looked up by integer id in DataRepository's shared map, along with
 * a refresh flag and a fetch that forwards the CMS events API outcome.
 */
package com.norlelio.mall.trx.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map

import com.melviren.trx.models.Event
import com.norlelio.mall.trx.manager_cms.event.CMSGetEventsAPI
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.navigation.home.EventExclusiveDetails
import com.norlelio.mall.trx.services.DataRepository

class EventExclusiveDetailsViewModel(args: EventExclusiveDetails.EventExclusiveDetailsArgs) : ViewModel() {
    /**
     * Starts false, and this class never changes it.
     */
    val isRefreshing: MutableLiveData<Boolean> = MutableLiveData(false)
    private val exclusiveEventsSource: MutableLiveData<Map<Int, Event>> get() = DataRepository.exclusiveEvents
    val event: LiveData<Event?> = exclusiveEventsSource.map { map ->
        map?.get(args.eventId)
    }

    /**
     * Passes the outcome to the caller unchanged and does not touch the map or isRefreshing.
     */
    fun getEvents(callback: (outcome: Outcome)->Unit) {
        CMSGetEventsAPI.request { outcome ->
            callback(outcome)
        }
    }
}
