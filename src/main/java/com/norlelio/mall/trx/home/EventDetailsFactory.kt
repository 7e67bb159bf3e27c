package com.norlelio.mall.trx.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class EventDetailsFactory(private val args: com.norlelio.mall.trx.navigation.home.EventDetails.EventDetailsArgs) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Ignores modelClass; the cast holds only when EventDetailsViewModel is requested.
        return EventDetailsViewModel(args) as T
    }
}
