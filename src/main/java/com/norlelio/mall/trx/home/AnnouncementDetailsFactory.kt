package com.norlelio.mall.trx.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class AnnouncementDetailsFactory(private val args: com.norlelio.mall.trx.navigation.home.AnnouncementDetails.AnnouncementDetailsArgs) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Ignores modelClass; the cast holds only when AnnouncementDetailsViewModel is requested.
        return AnnouncementDetailsViewModel(args) as T
    }
}
