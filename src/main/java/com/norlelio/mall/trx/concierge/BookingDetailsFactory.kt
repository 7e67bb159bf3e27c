package com.norlelio.mall.trx.concierge

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class BookingDetailsFactory(private val args: com.norlelio.mall.trx.navigation.concierge.BookingDetails.BookingDetailsArgs) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Ignores modelClass; the cast holds only when BookingDetailsViewModel is requested.
        return BookingDetailsViewModel(args) as T
    }
}
