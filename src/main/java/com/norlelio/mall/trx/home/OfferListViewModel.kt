/*
 * Builds the shown offer list and the selectable categories from the offers and categories cached
 * in DataRepository. filter reads the cached offer map, narrows it by category code and, when a
 * shop id is set, by shop, then publishes the results to offers and availableCategories. offers
 * stays null until filter runs, and getMallData does not call it.
 */
package com.norlelio.mall.trx.home

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.norlelio.mall.trx.manager_mall.Category
import com.norlelio.mall.trx.manager_mall.CategoryTitle
import com.norlelio.mall.trx.manager_mall.MallGetDataAPI
import com.norlelio.mall.trx.manager_mall.Offer
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.navigation.home.OfferList
import com.norlelio.mall.trx.services.DataRepository

class OfferListViewModel(args: OfferList.OfferListArgs) : ViewModel() {
    private val shopId = args.shopId

    /**
     * Synthetic category whose code "all" matches the value that filter treats as no category
     * filter; it is put into each rebuilt category list.
     */
    private val allCategory = Category(
        id = "all",
        code = "all",
        title_ = listOf(CategoryTitle(lang = "EN", value = "All"))
    )

    /**
     * A getter, so every filter call reads the repository's current offers rather than a snapshot
     * taken at construction.
     */
    private val _offers get() = DataRepository.offers
    val availableCategories = MutableLiveData<List<Category>>()
    val selectedSubCategoryCode = MutableLiveData<String>("all")
    val isRefreshing = MutableLiveData(false)
    val offers = MutableLiveData<List<Offer>>(null)

    fun filter(categoryId: String) {
        // Copy of the currently loaded offers
        val loadedOffers = _offers.value?.values?.toMutableList()

        // Updated available categories
        val updatedCategories = mutableListOf(allCategory)
        // Category codes with no match among the repository's categories are dropped.
        loadedOffers?.forEach { offer ->
            offer.categories.forEach { code ->
                DataRepository.categories.value?.values?.find { it.code == code }
                    ?.let { updatedCategories.add(it) }
            }
        }
        availableCategories.value = updatedCategories
            .distinct()
            .sortedBy { it.title?.lowercase() }

        // If I land on a page filtered by shop, show only the offers related to that shop
        if (shopId != null && shopId.isNotEmpty() && shopId != "-") {
            // Reached only for a shop id that is non-null, non-empty and not "-"; an offer matches
            // when its pOIs list contains that id, and a null pOIs list never matches.
            offers.value = if (categoryId == "all") {
                loadedOffers?.filter { it.pOIs?.contains(shopId) == true }
            } else {
                loadedOffers?.filter { categoryId in it.categories }?.filter {
                    it.pOIs?.contains(shopId) == true
                }
            }

            // Rebuilds the categories for that shop
            val updatedCategories = mutableListOf(allCategory)
            // Categories here come from the already category-filtered offers, so selecting food,
            // where the shop's offers are tagged food and drinks, leaves All, food and drinks.
            offers.value?.forEach { contents ->
                contents.categories.forEach { category ->
                    DataRepository.categories.value?.values?.find { it.code == category }
                        ?.let { updatedCategories.add(it) }
                }
            }
            availableCategories.value = updatedCategories
                .distinct()
                .sortedBy { it.title?.lowercase() }
        } else {
            // Otherwise shows the offers of every shop
            offers.value =
                if (categoryId == "all") loadedOffers else loadedOffers?.filter { categoryId in it.categories }
        }
    }

    // Requests the mall data and passes the outcome to the callback
    fun getMallData(callback: (Outcome) -> Unit) {
        // Each outcome is passed on unchanged; nothing here stores the data or refreshes offers.
        MallGetDataAPI.request { callback(it) }
    }
}
