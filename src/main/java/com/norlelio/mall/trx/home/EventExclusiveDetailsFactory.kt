package com.norlelio.mall.trx.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class EventExclusiveDetailsFactory(private val args: com.norlelio.mall.trx.navigation.home.EventExclusiveDetails.EventExclusiveDetailsArgs) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Ignores modelClass; the cast holds only when EventExclusiveDetailsViewModel is requested.
        return EventExclusiveDetailsViewModel(args) as T
    }
}
