package com.norlelio.mall.trx.rewards

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ParticipatingStoresRewardFactory(private val args: com.norlelio.mall.trx.navigation.rewards.ParticipatingStoresReward.ParticipatingStoresRewardArgs) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Ignores modelClass; the cast holds only when ParticipatingStoresRewardViewModel is requested.
        return ParticipatingStoresRewardViewModel(args) as T
    }
}
