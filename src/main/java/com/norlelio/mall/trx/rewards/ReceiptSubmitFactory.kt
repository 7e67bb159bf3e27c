package com.norlelio.mall.trx.rewards

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ReceiptSubmitFactory(private val args: com.norlelio.mall.trx.navigation.rewards.ReceiptSubmit.ReceiptSubmitArgs) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Ignores modelClass; the cast holds only when ReceiptSubmitViewModel is requested.
        return ReceiptSubmitViewModel(args) as T
    }
}
