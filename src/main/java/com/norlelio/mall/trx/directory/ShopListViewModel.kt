/*
 * Holds shops related to a target shop, recomputed from DataRepository locations on each
 * filterShops call.
 */
package com.norlelio.mall.trx.directory

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.norlelio.mall.trx.manager_mall.Location
import com.norlelio.mall.trx.services.DataRepository

class ShopListViewModel(args: com.norlelio.mall.trx.navigation.directory.ShopList.ShopListArgs) : ViewModel() {
    val similarShops = MutableLiveData<List<Location>?>(null)

    private fun get_shops() = DataRepository.locations

    fun filterShops(targetShopId: String) {
        val targetShop = get_shops().value?.get(targetShopId)
        val shops = get_shops().value?.values ?: listOf()
        // An unknown id yields every shop, or an empty list if locations are unloaded.
        if (targetShop == null) {
            similarShops.value = shops.toMutableList()
        } else {
            // Left unchanged when the target shop has no categories
            targetShop.categories?.let { categories ->
                similarShops.value = shops.filter {
                    // Example: target categories {A,B} keep a shop with {B,C} but drop one with
                    // {C} or null.
                    it.categories?.intersect(categories.toSet())?.isNotEmpty() ?: false
                }.minus(targetShop)
            }
        }
    }

}
