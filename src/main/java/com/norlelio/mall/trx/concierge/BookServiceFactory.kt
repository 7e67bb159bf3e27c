package com.norlelio.mall.trx.concierge

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class BookServiceFactory(private val args: com.norlelio.mall.trx.navigation.concierge.BookService.BookServiceArgs) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Ignores modelClass; the cast holds only when BookServiceViewModel is requested.
        return BookServiceViewModel(args) as T
    }
}
