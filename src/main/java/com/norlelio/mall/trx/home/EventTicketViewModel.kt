/*
 * Backs the event ticket screen. The reservation comes from the repository by ticket id, and
 * profile and membership are the repository's own LiveData. Two methods call CMS APIs and pass
 * each Outcome to the caller's callback. createEventAttendance needs the reservation to be loaded
 * already, and it sets isLoading true before its request and false in the response callback.
 */
package com.norlelio.mall.trx.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import com.melviren.trx.models.EventReservation
import com.norlelio.mall.trx.manager_cms.event.CMSCreateEventAttendanceAPI
import com.norlelio.mall.trx.manager_cms.event.CMSGetEventReservationsAPI
import com.norlelio.mall.trx.manager_crm.Membership
import com.norlelio.mall.trx.manager_crm.Profile
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.navigation.home.EventTicket
import com.norlelio.mall.trx.services.DataRepository

class EventTicketViewModel(args: EventTicket.EventTicketArgs) : ViewModel() {

    /**
     * The getter reads the repository again on each access, but the map below runs once at
     * construction, so the derived LiveData stays bound to that first source.
     */
    private val eventReservationsSource get() = DataRepository.eventReservations
    val eventReservation: LiveData<EventReservation?> = eventReservationsSource.map {
        it?.get(args.eventTicketId)
    }

    /**
     * Starts as an empty string rather than null.
     */
    val qrcode = MutableLiveData<String?>("")

    private val loadingState = MutableLiveData(false)

    private val refreshingState = MutableLiveData(false)

    val profile: MutableLiveData<Profile> get() = DataRepository.profile

    val membership: MutableLiveData<Membership> get() = DataRepository.membership

    val isLoading get() = loadingState

    val isRefreshing get() = refreshingState

    fun createEventAttendance(
        qrcode: String,
        callback: (outcome: Outcome) -> Unit
    ) {
        // If no reservation is loaded, this returns without a request and without ever calling the
        // callback.
        val eventReservationId = eventReservation.value?.id ?: return
        isLoading.value = true
        CMSCreateEventAttendanceAPI.request(eventReservationId, qrcode) { outcome ->
            this.isLoading.value = false
            callback.invoke(outcome)
        }
    }

    fun getEventReservations(
        callback: (outcome: Outcome) -> Unit,
    ) {
        // Leaves the loading and refreshing flags unchanged and forwards the outcome as is.
        CMSGetEventReservationsAPI.request { outcome ->
            callback.invoke(outcome)
        }
    }
}
