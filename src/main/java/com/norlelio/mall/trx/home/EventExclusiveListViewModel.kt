/*
 * Exposes DataRepository's exclusive-event map keyed by integer id, a refresh flag, and a fetch
 * that passes the CMS events outcome to the caller.
 */
package com.norlelio.mall.trx.home

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.melviren.trx.models.Event
import com.norlelio.mall.trx.manager_cms.event.CMSGetEventsAPI
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.services.DataRepository

class EventExclusiveListViewModel: ViewModel() {
    val isRefreshing: MutableLiveData<Boolean> = MutableLiveData(false)
    /**
     * Returns the repository's own instance, so any write through it changes the value that other
     * observers see.
     */
    val exclusiveEvents: MutableLiveData<Map<Int, Event>> get() = DataRepository.exclusiveEvents

    fun getEvents(callback: (outcome: Outcome)->Unit) {
        CMSGetEventsAPI.request { outcome ->
            callback(outcome)
        }
    }
}
