/*
 * Selects the bookings named by the navigation args from the repository's cached map, once, when
 * the view model is created.
 */
package com.norlelio.mall.trx.concierge

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.melviren.trx.models.Booking
import com.norlelio.mall.trx.navigation.concierge.BookingSuccess
import com.norlelio.mall.trx.services.DataRepository

class BookingSuccessViewModel(val args: BookingSuccess.BookingSuccessArgs): ViewModel() {

    /**
     * The getter re-reads the repository's LiveData on each access.
     */
    private val _bookings: MutableLiveData<Map<Int, Booking>>
        get() = DataRepository.bookings

    /**
     * This is a one-time snapshot: it is null if the repository holds no map yet, and empty if
     * bookingIds is null.
     */
    val bookings: MutableLiveData<List<Booking>?> = MutableLiveData(
        _bookings.value?.values?.filter { args.bookingIds?.contains(it.id) == true }
    )

}
