/*
 * Exposes the repository shopper id and favourite shops, and refreshes favourites through
 * CMSGetFavouritesAPI, raising isRefreshing before the request and clearing it before passing the
 * Outcome on.
 */
package com.norlelio.mall.trx.account

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.norlelio.mall.trx.manager_cms.shop.CMSGetFavouritesAPI
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.services.DataRepository

class MyFavouritesViewModel: ViewModel() {
    val shopperId get() = DataRepository.shopperId
    val favouriteShops get() = DataRepository.favouriteShops
    val isRefreshing = MutableLiveData(false)

    fun getFavourites(callback: (Outcome) -> Unit) {
        isRefreshing.value = true
        CMSGetFavouritesAPI.request {
            isRefreshing.value = false
            callback(it)
        }
    }


}
