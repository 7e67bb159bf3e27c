package com.norlelio.mall.trx.concierge

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ServiceBookingSlotsFactory(private val args: com.norlelio.mall.trx.navigation.concierge.ServiceBookingSlots.ServiceBookingSlotsArgs) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Ignores modelClass; the cast holds only when ServiceBookingSlotsViewModel is requested.
        return ServiceBookingSlotsViewModel(args) as T
    }
}
