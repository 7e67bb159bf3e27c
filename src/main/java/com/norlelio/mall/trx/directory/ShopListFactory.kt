/*
 * Builds a ShopListViewModel from the navigation args whatever class is requested, casting it
 * unchecked to T.
 */
package com.norlelio.mall.trx.directory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ShopListFactory(private val args: com.norlelio.mall.trx.navigation.directory.ShopList.ShopListArgs) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return ShopListViewModel(args) as T
    }
}
