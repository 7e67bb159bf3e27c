package com.norlelio.mall.trx.general

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class SystemCodeFactory(private val args: SystemCodeArgs) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Ignores modelClass; the cast holds only when SystemCodeViewModel is requested.
        return SystemCodeViewModel(args) as T
    }
}
