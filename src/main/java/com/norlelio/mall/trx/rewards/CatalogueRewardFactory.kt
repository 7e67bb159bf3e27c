package com.norlelio.mall.trx.rewards

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class CatalogueRewardFactory(private val args: com.norlelio.mall.trx.navigation.rewards.CatalogueReward.CatalogueRewardArgs) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Ignores modelClass; the cast holds only when CatalogueRewardViewModel is requested.
        return CatalogueRewardViewModel(args) as T
    }
}
