package com.norlelio.mall.trx.directory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ServiceSelectionFactory(private val args: com.norlelio.mall.trx.navigation.directory.ServiceSelection.ServiceSelectionArgs) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Ignores modelClass; the cast holds only when ServiceSelectionViewModel is requested.
        return ServiceSelectionViewModel(args) as T
    }
}
