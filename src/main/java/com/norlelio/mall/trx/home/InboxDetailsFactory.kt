package com.norlelio.mall.trx.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class InboxDetailsFactory(private val args: com.norlelio.mall.trx.navigation.home.InboxDetails.InboxDetailsArgs) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Ignores modelClass; the cast holds only when InboxDetailsViewModel is requested.
        return InboxDetailsViewModel(args) as T
    }
}
