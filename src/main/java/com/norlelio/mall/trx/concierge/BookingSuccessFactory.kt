package com.norlelio.mall.trx.concierge

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class BookingSuccessFactory(private val args: com.norlelio.mall.trx.navigation.concierge.BookingSuccess.BookingSuccessArgs) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Ignores modelClass; the cast holds only when BookingSuccessViewModel is requested.
        return BookingSuccessViewModel(args) as T
    }
}
