package com.norlelio.mall.trx.rewards

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class UseRewardSuccessFactory(private val args: com.norlelio.mall.trx.navigation.rewards.RewardUseSuccess.RewardUseSuccessArgs) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Ignores modelClass; the cast holds only when UseRewardSuccessViewModel is requested.
        return UseRewardSuccessViewModel(args) as T
    }
}
