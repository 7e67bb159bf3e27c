package com.norlelio.mall.trx.directory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ShopDetailsFactory(private val args: com.norlelio.mall.trx.navigation.directory.ShopDetails.ShopDetailsArgs) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Ignores modelClass; the cast holds only when ShopDetailsViewModel is requested.
        return ShopDetailsViewModel(args) as T
    }
}
