package com.norlelio.mall.trx.directory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class OpeningHoursFactory(private val args: com.norlelio.mall.trx.navigation.directory.OpeningHours.OpeningHoursArgs) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Ignores modelClass; the cast holds only when OpeningHoursViewModel is requested.
        return OpeningHoursViewModel(args) as T
    }
}
