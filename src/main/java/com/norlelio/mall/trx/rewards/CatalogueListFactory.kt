package com.norlelio.mall.trx.rewards

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class CatalogueListFactory(private val args: com.norlelio.mall.trx.navigation.rewards.CatalogueList.CatalogueListArgs) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Ignores modelClass; the cast holds only when CatalogueListViewModel is requested.
        return CatalogueListViewModel(args) as T
    }
}
