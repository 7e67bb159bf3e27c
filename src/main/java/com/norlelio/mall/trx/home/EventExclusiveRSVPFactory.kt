package com.norlelio.mall.trx.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class EventExclusiveRSVPFactory(private val args: com.norlelio.mall.trx.navigation.home.EventExclusiveRSVP.EventExclusiveRSVPArgs) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Ignores modelClass; the cast holds only when EventExclusiveRSVPViewModel is requested.
        return EventExclusiveRSVPViewModel(args) as T
    }
}
