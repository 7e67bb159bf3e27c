/*
 * Exposes one booking for the details screen, looked up by args.bookingId in the shared
 * DataRepository.bookings map. It stays null while that map is null or lacks the id.
 */
package com.norlelio.mall.trx.concierge

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import com.melviren.trx.models.Booking
import com.norlelio.mall.trx.navigation.concierge.BookingDetails
import com.norlelio.mall.trx.services.DataRepository

class BookingDetailsViewModel(val args: BookingDetails.BookingDetailsArgs) : ViewModel() {

    private val bookingsSource get() = DataRepository.bookings
    val booking: LiveData<Booking?> = bookingsSource.map { services ->
        services?.get(args.bookingId)
    }
}
