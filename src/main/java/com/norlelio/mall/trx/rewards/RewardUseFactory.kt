package com.norlelio.mall.trx.rewards

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class RewardUseFactory(private val args: com.norlelio.mall.trx.navigation.rewards.RewardUse.RewardUseArgs) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Ignores modelClass; the cast holds only when RewardUseViewModel is requested.
        return RewardUseViewModel(args) as T
    }
}
