package com.norlelio.mall.trx.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class EventTicketFactory(private val args: com.norlelio.mall.trx.navigation.home.EventTicket.EventTicketArgs) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Ignores modelClass; the cast holds only when EventTicketViewModel is requested.
        return EventTicketViewModel(args) as T
    }
}
