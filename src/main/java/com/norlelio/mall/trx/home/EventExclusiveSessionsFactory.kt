package com.norlelio.mall.trx.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class EventExclusiveSessionsFactory(private val args: com.norlelio.mall.trx.navigation.home.EventExclusiveSessions.EventExclusiveSessionsArgs) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Ignores modelClass; the cast holds only when EventExclusiveSessionsViewModel is requested.
        return EventExclusiveSessionsViewModel(args) as T
    }
}
