package com.norlelio.mall.trx.rewards

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ReceiptDetailsFactory(private val args: com.norlelio.mall.trx.navigation.rewards.ReceiptDetails.ReceiptDetailsArgs) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Ignores modelClass; the cast holds only when ReceiptDetailsViewModel is requested.
        return ReceiptDetailsViewModel(args) as T
    }
}
