/*
 * Backs the RSVP screen for one exclusive event. It looks the event up by id in the shared
 * repository's exclusive-events map and holds the screen's adult and child counts, selected slot
 * and loading flags as LiveData. checkEnableConfirm checks the selected slot against the event's
 * slots before it sets the confirm flag. createEventReservation sends the slot and counts, then
 * requests the events again and passes the reservation result to the caller.
 */
package com.norlelio.mall.trx.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map

import com.melviren.trx.models.Event
import com.melviren.trx.models.EventReservation
import com.norlelio.mall.trx.manager_cms.event.CMSCreateEventReservationAPI
import com.norlelio.mall.trx.manager_cms.event.CMSGetEventsAPI
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.navigation.home.EventExclusiveRSVP
import com.norlelio.mall.trx.services.DataRepository

class EventExclusiveRSVPViewModel(args: EventExclusiveRSVP.EventExclusiveRSVPArgs) : ViewModel() {

    /**
     * The getter reads DataRepository on each access, but event maps it only once, during
     * construction.
     */
    private val exclusiveEvents : MutableLiveData<Map<Int, Event>>
        get() = DataRepository
            .exclusiveEvents

    val event : LiveData<Event?> = exclusiveEvents
        .map { eventsDict ->
            eventsDict?.get(args.eventId.toInt())
        }

    val numOfChildren = MutableLiveData(0)
    val numOfAdult = MutableLiveData(0)
    val selectedSlotId = MutableLiveData<Int?>()
    val isEnableConfirm = MutableLiveData(false)
    val isLoading = MutableLiveData(false)
    val isRefreshing = MutableLiveData(false)

    fun checkEnableConfirm(adultPax: Int, childrenPax: Int) {
        // This is false when no slot matches the selected id or the matching slot is unavailable.
        val isInCurrentSlotAvailable = event.value
            ?.slots
            ?.firstOrNull { eventSlot ->
                eventSlot.id == selectedSlotId.value
            }
            ?.isAvailable ?: false
        // With exactly one slot, an unavailable selection is kept, so adults 1 and children 0
        // still enable confirm.
        val currentEventSlotCount = event.value
            ?.slots
            ?.size
            ?: 0

        // Only reset the selection when the selected slot is unavailable and there is more than one slot
        if (!isInCurrentSlotAvailable && currentEventSlotCount > 1) {
            // Reset current selected Slot id
            selectedSlotId.value = null
        }

        // Set to enable only when a slot is selected and at least one pax is entered
        isEnableConfirm.value = selectedSlotId.value != null && adultPax + childrenPax > 0
    }

    fun createEventReservation(outcome: (Outcome, EventReservation?) -> Unit) {
        isLoading.value = true
        // The `!!` calls throw if no slot is selected, so call this only while confirm is enabled;
        // both counts start at 0.
        CMSCreateEventReservationAPI.request(
            selectedSlotId.value!!,
            numOfAdult.value!!,
            numOfChildren.value!!
        ) { creationOutcome, reservation ->
            isLoading.value = false
            // Re-get the events but do not care the outcome
            getEvents {}
            outcome(creationOutcome, reservation)
        }
    }

    fun getEvents(outcome: (Outcome) -> Unit) {
        // This stays true until the request's callback runs.
        isRefreshing.value = true
        CMSGetEventsAPI.request {
            isRefreshing.value = false
            outcome(it)
        }
    }
}
