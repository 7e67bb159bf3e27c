package com.norlelio.mall.trx.directory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class DirectoryFactory(private val args: com.norlelio.mall.trx.navigation.directory.Directory.DirectoryArgs) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Ignores modelClass; the cast holds only when DirectoryViewModel is requested.
        return DirectoryViewModel(args) as T
    }
}
