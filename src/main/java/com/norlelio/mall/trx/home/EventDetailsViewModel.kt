/*
 * Exposes the event whose id comes from the navigation arguments, derived as LiveData from
 * DataRepository's shared string-keyed event map.
 */
package com.norlelio.mall.trx.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map

import com.norlelio.mall.trx.manager_mall.Event
import com.norlelio.mall.trx.navigation.home.EventDetails
import com.norlelio.mall.trx.services.DataRepository

class EventDetailsViewModel(args: EventDetails.EventDetailsArgs) : ViewModel() {
    private val eventsSource: MutableLiveData<Map<String, Event>> get() = DataRepository.events
    /**
     * The getter runs once here, so this binds to the repository instance present at construction.
     */
    val event: LiveData<Event?> = eventsSource.map { map ->
        map?.get(args.eventId)
    }
}
