package com.norlelio.mall.trx.concierge

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ServiceDetailsFactory(private val args: com.norlelio.mall.trx.navigation.concierge.ServiceDetails.ServiceDetailsArgs) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Ignores modelClass; the cast holds only when ServiceDetailsViewModel is requested.
        return ServiceDetailsViewModel(args) as T
    }
}
