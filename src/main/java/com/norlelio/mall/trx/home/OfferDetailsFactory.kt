package com.norlelio.mall.trx.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class OfferDetailsFactory(private val args: com.norlelio.mall.trx.navigation.home.OfferDetails.OfferDetailsArgs) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Ignores modelClass; the cast holds only when OfferDetailsViewModel is requested.
        return OfferDetailsViewModel(args) as T
    }
}
