/*
 * Holds mall location data for the map screen and answers lookups over it through callbacks that
 * run synchronously on the calling thread. The list in locations is copied once from the
 * repository when the view model is built, so every getter reads that snapshot. Later repository
 * updates do not reach it unless locations is set again. The search-related LiveData fields only
 * keep state for callers, and no method here reads or writes them.
 */
package com.norlelio.mall.trx.amap

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.norlelio.mall.trx.manager_mall.Location
import com.norlelio.mall.trx.services.DataRepository

class AmapViewModel : ViewModel() {

    /**
     * If the repository holds no value at construction, locations starts as null, and every getter
     * then reports null or an empty list.
     */
    val locations: MutableLiveData<List<Location>?> = MutableLiveData(get_locations().value?.values?.toMutableList())

    val location: MutableLiveData<Location?> = MutableLiveData(null)

    // Original Shop data
    var originalShops: MutableLiveData<List<Location>> = MutableLiveData(emptyList())

    // Shops filtered by keywords
    var filteredShops: MutableLiveData<List<Location>> = MutableLiveData(emptyList())

    // Keywords for search filtering
    var keywords: MutableLiveData<List<String>> = MutableLiveData(emptyList())

    var shortAnimationDuration: MutableLiveData<Int> = MutableLiveData(0)


    // ****************************************************
    // DataRepository
    // ****************************************************

    private fun get_locations() = DataRepository.locations

    // ******************************************************
    // Getter methods
    // ******************************************************

    fun getShopData(shopId: String?, callback: (Location?) -> Unit){
        callback(locations.value?.find { it.id == shopId })
    }

    fun getShopDataByCode(code: String?, callback: (Location?) -> Unit){
        callback(locations.value?.find { it.code == code })
    }

    fun getShops(callback: (List<Location>) -> Unit) {
        val shops = locations.value?.let { list ->
            list.filter { !it.isFacilities }.sortedBy { it.title?.lowercase() }.toList()
        } ?: emptyList()
        callback(shops)
    }

    fun getShopsWithFacilities(callback: (List<Location>) -> Unit){
        val list = locations.value?.let { all ->
            // Add Facilities
            val facilities = all.filter { it.isFacilities }.distinctBy { it.code }
            val shops = all.filter { !it.isFacilities }
            // Unlike getShops, the sort below is case-sensitive on title.
            facilities.toMutableList().apply {
                addAll(shops)
                // Sort by title ascending
                if (size > 1) sortBy { it.title }
            }
        }
        callback(list ?: emptyList())
    }

}
