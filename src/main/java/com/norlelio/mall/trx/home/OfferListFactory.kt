package com.norlelio.mall.trx.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class OfferListFactory(private val args: com.norlelio.mall.trx.navigation.home.OfferList.OfferListArgs) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Ignores modelClass; the cast holds only when OfferListViewModel is requested.
        return OfferListViewModel(args) as T
    }
}
