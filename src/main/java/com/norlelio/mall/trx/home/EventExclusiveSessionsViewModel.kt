/*
 * Exposes one exclusive event from the shared repository map, looked up with args.eventId as
 * given, and can ask for the events to be fetched again.
 */
package com.norlelio.mall.trx.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map

import com.melviren.trx.models.Event
import com.norlelio.mall.trx.manager_cms.event.CMSGetEventsAPI
import com.norlelio.mall.trx.navigation.home.EventExclusiveSessions
import com.norlelio.mall.trx.services.DataRepository

class EventExclusiveSessionsViewModel(args: EventExclusiveSessions.EventExclusiveSessionsArgs) : ViewModel() {

    private val exclusiveEvents : MutableLiveData<Map<Int, Event>>
        get() = DataRepository
            .exclusiveEvents

    val event : LiveData<Event?> = exclusiveEvents
        .map { eventsDict -> eventsDict?.get(args.eventId) }

    fun getEvents() {
        // The outcome is ignored, and no loading or refresh state is tracked here.
        CMSGetEventsAPI.request {}
    }
}
