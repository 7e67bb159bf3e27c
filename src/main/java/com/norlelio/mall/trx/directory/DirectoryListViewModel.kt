/*
 * Builds the category and shop lists a directory screen observes, using data from DataRepository.
 * The category lists stay live-mapped from the repository, while allShops is read only once. The
 * selected category and sub-category codes start from the args and "all". filterShops reads those
 * codes, publishes the sub-category choices to filteredSubCategories and the matching shops,
 * grouped by splitAlphabetically, to sortedShops. Callers therefore set the selection before
 * calling it.
 */
package com.norlelio.mall.trx.directory

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import com.norlelio.mall.trx.manager_mall.Category
import com.norlelio.mall.trx.manager_mall.CategoryTitle
import com.norlelio.mall.trx.manager_mall.Location
import com.norlelio.mall.trx.services.DataRepository

class DirectoryListViewModel(args: DirectoryListArgs) :  ViewModel() {

    private val categoryId = args.categoryId

    private val get_categories get() = DataRepository.categories
    private val get_shops get() = DataRepository.locations

    val allCategories = get_categories.map {
        it?.values
    }

    val parentCategories = get_categories.map { map ->
        map?.values?.filter {
            it.isParent()
        }
    }
    /**
     * Keeps the first location for each code when constructed; it stays null if the repository had
     * no value then, and it does not follow later updates.
     */
    val allShops: MutableLiveData<List<Location>> = MutableLiveData(
        get_shops.value?.values?.distinctBy {
            it.code
        }
    )

    val filteredSubCategories: MutableLiveData<List<Category>> = MutableLiveData(listOf())
    val selectedCategoryCode: MutableLiveData<String?> = MutableLiveData(categoryId)
    val selectedSubCategoryCode: MutableLiveData<String?> = MutableLiveData("all")
    val sortedShops: MutableLiveData<Map<String, List<Location>>> = MutableLiveData()

    /**
     * The first sub-category choice, whose code matches the "all" value in
     * selectedSubCategoryCode.
     */
    val allCategory = Category(
        "all",
        "all",
        listOf(CategoryTitle("EN", "All"))

    )

    fun isMallDataRefreshed() : MutableLiveData<Boolean> {
        return DataRepository.isMallDataRefreshed
    }



    fun filterShops(shops: List<Location>, categories: List<Category> ) {
        if (!selectedCategoryCode.value.equals("") && selectedCategoryCode.value != null) {
            val subCategories = categories.filter {
                !it.isParent()
            }.filter {
               // For example, a selected "food" keeps a child whose parents_ is ["food",
               // "drinks"].
               it.parents_?.contains(selectedCategoryCode.value) == true
            }

            filteredSubCategories.value = subCategories.toMutableList().apply {
                add(0, allCategory)
            }

            val subCategoryCodes = subCategories.map {
                it.code
            }.toMutableList()

            // A category with no children is matched directly against each shop's categories.
            if (subCategoryCodes.isEmpty()) {
                // TODO: This logic only works for single level categories
                selectedSubCategoryCode.value = "all"
                sortedShops.value =
                    shops.filter { loc -> loc.categories?.contains(selectedCategoryCode.value) == true}.splitAlphabetically()
            } else if (selectedSubCategoryCode.value == "all") {

                // With "all" chosen, a shop matches if it has any child of the selected category.
                sortedShops.value = shops
                    .filter { loc ->
                        loc.categories?.intersect(subCategoryCodes.toSet())?.isNotEmpty() == true
                    }
                    .splitAlphabetically()
            } else {
                sortedShops.value = shops
                    .filter { loc ->
                    loc.categories?.contains(selectedSubCategoryCode.value) == true
                }.splitAlphabetically()
            }
        } else {
            // With no category selected, every shop is shown and only the "all" choice is offered.
            sortedShops.value = shops.toMutableList().splitAlphabetically()
            filteredSubCategories.value = mutableListOf(allCategory)
            selectedSubCategoryCode.value = "all"
        }
    }
}
