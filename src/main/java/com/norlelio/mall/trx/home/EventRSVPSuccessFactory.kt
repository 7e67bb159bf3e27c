package com.norlelio.mall.trx.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class EventRSVPSuccessFactory(private val args: com.norlelio.mall.trx.navigation.home.EventRSVPSuccess.EventRSVPArgs) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Ignores modelClass; the cast holds only when EventRSVPSuccessViewModel is requested.
        return EventRSVPSuccessViewModel(args) as T
    }
}
