package com.norlelio.mall.trx.directory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class DirectoryListFactory(private val args: DirectoryListArgs) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Ignores modelClass; the cast holds only when DirectoryListViewModel is requested.
        return DirectoryListViewModel(args) as T
    }
}
