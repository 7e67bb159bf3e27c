/*
 * Exposes one shop's details, offers, similar shops and favourite state, all derived from
 * DataRepository live data using the shop id in args. The offers and similarShops mappings read
 * shop.value when their sources emit, so they see the current location only if shop is already
 * being observed. isFavourite changes only when checkFavourite runs.
 */
package com.norlelio.mall.trx.directory

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map

import com.norlelio.mall.trx.manager_cms.shop.CMSCreateFavouriteAPI
import com.norlelio.mall.trx.manager_cms.shop.CMSDeleteFavouriteAPI
import com.norlelio.mall.trx.manager_mall.Location
import com.norlelio.mall.trx.manager_mall.Offer
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.navigation.directory.ShopDetails
import com.norlelio.mall.trx.services.DataRepository

class ShopDetailsViewModel(val args: ShopDetails.ShopDetailsArgs) : ViewModel() {
    /**
     * Null when locations are unloaded or have no entry for shopId.
     */
    val shop: LiveData<Location?> = get_locations().map { it?.get(args.shopId) }
    /**
     * An offer matches when its shops list contains the current shop by equality.
     */
    val offers: LiveData<List<Offer>?> = get_offers().map { offers ->
        offers?.values?.filter { it.shops?.contains(shop.value) ?: false }
    }

    // Shops sharing at least one category with the current shop, excluding the shop itself
    val similarShops: LiveData<List<Location>?> = get_shops().map { shops ->
        val currentShop = shop.value
        if (currentShop == null) {
            null
        } else {
            shops?.values?.filter {
                // Shops with null categories never match, nor does any shop when the current one
                // has none. minus then drops the first entry equal to the current shop.
                it.categories?.intersect(currentShop.categories.orEmpty().toSet())?.isNotEmpty() ?: false
            }?.minus(currentShop)?.toMutableList()
        }
    }
    val isFavourite: MutableLiveData<Boolean> = MutableLiveData(false)

    private val favouriteShops get() = DataRepository.favouriteShops
    val isLoggedIn get() = DataRepository.isLoggedIn

    /**
     * Treats unloaded favourites as not favourite.
     */
    fun checkFavourite() {
        isFavourite.value = favouriteShops.value?.containsKey(args.shopId) ?: false
    }

    private fun get_locations() = DataRepository.rawLocations
    private fun get_offers() = DataRepository.offers
    private fun get_shops() = DataRepository.locations

    fun createFavourite(callback: (Outcome) -> Unit) {
        CMSCreateFavouriteAPI.request(args.shopId) { callback(it) }
    }

    fun deleteFavourite(callback: (Outcome) -> Unit) {
        CMSDeleteFavouriteAPI.request(args.shopId) { callback(it) }
    }
}
