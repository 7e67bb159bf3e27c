/*
 * Holds the state behind the mall directory map screen, such as the shop list, the search filter,
 * the selected shop and several UI flags, all as LiveData. Map mode, selected shop id, categories,
 * locations and the animation flag are read from DataRepository on every access, so writes to them
 * land in shared repository state. At construction it copies non-facility locations into
 * originalShops and filteredShops. onKeywordEntered then rewrites filteredShops from whatever list
 * the caller passes, and getShopData turns an id into selectedShop.
 */
package com.norlelio.mall.trx.directory

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import com.norlelio.mall.trx.analyics.Analytics
import com.norlelio.mall.trx.manager_mall.Category
import com.norlelio.mall.trx.manager_mall.Location
import com.norlelio.mall.trx.services.DataRepository
import com.norlelio.mall.trx.services.MapMode

class DirectoryMapViewModel : ViewModel() {
    //full shops
    private val originalShops: MutableLiveData<List<Location>>

    //filtered shops
    var filteredShops: MutableLiveData<List<Location>>
    /**
     * These getters have no backing field, so each read goes back to DataRepository instead of
     * keeping a copy in this view model.
     */
    val mapMode: MutableLiveData<MapMode> get() = DataRepository.directoryMapMode
    val selectedShopId: MutableLiveData<String> get() = DataRepository.selectedShopId
    private val categories: MutableLiveData<Map<String, Category>> get() = DataRepository.categories
    private val locations: MutableLiveData<Map<String, Location>> get() = DataRepository.locations
    val startAnimating: MutableLiveData<Boolean> get() = DataRepository.startAnimating

    //clicked shop
    private val selectedShop = MutableLiveData<Location>()
    private val selectedShopFrom = MutableLiveData<Location>()
    //go now dialog
    val isGoNowDialog = MutableLiveData(false)
    //search keyword
    val searchKeyword = MutableLiveData("")

    val isElevator = MutableLiveData(false)

    val isBrowsingModeBackButton = MutableLiveData(false)

    /**
     * Re-emits whenever the shared categories map changes, and gives null while that map is null.
     */
    val allCategories: LiveData<Collection<Category>?> = categories.map { it?.values }
    private val filteredCategories = MutableLiveData(listOf<Category>())

    init {
        // This is a one-time snapshot: if locations are not loaded yet the list stays empty,
        // because later repository updates are not observed here.
        originalShops = MutableLiveData(locations.value?.values?.filter { !it.isFacilities }?.sortedBy { it.title?.lowercase() }?.toList() ?: listOf())
        filteredShops = MutableLiveData(originalShops.value)
    }

    fun getOriginalShops(): MutableLiveData<List<Location>> {
        return originalShops
    }

    fun getFilteredCategories(): MutableLiveData<List<Category>> {
        return filteredCategories
    }

    fun getSelectedShop(): MutableLiveData<Location> {
        return selectedShop
    }

    fun getSelectedShopFrom(): MutableLiveData<Location> {
        return selectedShopFrom
    }

    fun filterCategoryWithParent(categories: List<Category>){
        // Replaces any earlier value, keeping only parent categories from the given list.
        filteredCategories.value = categories.filter { it.isParent() }
    }

    fun getShopData(shopId: String?) {
        // An unknown or null id yields null, which clears selectedShop and skips the analytics
        // call.
        val shop = locations.value?.values?.firstOrNull {it.id == shopId}
        selectedShop.value = shop
        shop?.let { Analytics.logNavigationPin(it) }
    }

    fun onKeywordEntered(keyword: String, shops: List<Location>){
        //keeps track of the search keyword
        searchKeyword.value = keyword

        //transform search into list of text(s)
        val keywords = keyword.trim().lowercase()
            .split(Regex(" "))
        // After trim(), blank input splits to [""], so lastIndex is -1 and no tokens remain. For
        // example, "  Nike Shoes " becomes ["nike", "shoes"].
        val lastIndex = keywords.indexOfLast { it.isNotEmpty() }
        val tokenKeywords = if(lastIndex >= 0) keywords.take(lastIndex + 1) else listOf()

        //show all shops when there is no keyword
        if(tokenKeywords.isEmpty()){
            // The caller's list is used as the base, not originalShops.
            filteredShops.value = shops
        }else{
            var narrowedShops = shops
            //loop through each keyword
            for(k in tokenKeywords){
                // The token must follow a space in shop.keywords, so " nike" matches "... nike
                // ..." but not "...snike".
                val currentKeyword = " $k"
                // Each pass filters the result of the previous one, so a shop must match every
                // token.
                narrowedShops = narrowedShops.filter { shop -> shop.keywords.contains(currentKeyword) }
            }
            filteredShops.value = narrowedShops
        }
    }
}
