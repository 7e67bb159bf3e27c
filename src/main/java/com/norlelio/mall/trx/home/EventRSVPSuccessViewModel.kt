/*
 * Exposes one reservation as LiveData, looked up by the args' ticket id from the repository's
 * collection; a missing entry or collection gives null.
 */
package com.norlelio.mall.trx.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import com.norlelio.mall.trx.navigation.home.EventRSVPSuccess
import com.norlelio.mall.trx.services.DataRepository

class EventRSVPSuccessViewModel(val args: EventRSVPSuccess.EventRSVPArgs): ViewModel() {

    private val eventReservations get() = DataRepository.eventReservations
    val eventReservation = eventReservations.map { it?.get(args.eventTicketId) }
}
