package com.norlelio.mall.trx.rewards

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class RewardUseScanQRFactory(private val args: com.norlelio.mall.trx.navigation.rewards.RewardUseScanQR.RewardUseScanQRArgs) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Ignores modelClass; the cast holds only when RewardUseScanQRViewModel is requested.
        return RewardUseScanQRViewModel(args) as T
    }
}
