package com.norlelio.mall.trx.concierge

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class AIConciergeDetailsFactory(private val args: com.norlelio.mall.trx.navigation.concierge.AIConciergeDetails.AIConciergeDetailsArgs) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Ignores modelClass; the cast holds only when AIConciergeDetailsViewModel is requested.
        return AIConciergeDetailsViewModel(args) as T
    }
}
