/*
 * Builds the callback run when a subcategory is tapped: it stores the code, re-filters shops using
 * repository locations deduplicated by code, and logs the tap, using the view model's all-category
 * entry for "all" and otherwise the matching loaded category.
 */
package com.norlelio.mall.trx.directory

import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import com.norlelio.mall.trx.analyics.Analytics
import com.norlelio.mall.trx.manager_mall.Category
import com.norlelio.mall.trx.services.DataRepository

fun SubCategorySelectedHandler(
    viewModel: DirectoryListViewModel,
    allCategoriesDelegate: State<Collection<Category>?>
): (String) -> Unit = { code ->
    val allCategories by allCategoriesDelegate
    viewModel.selectedSubCategoryCode.value = code
    val allLocations = DataRepository.locations.value?.values?.distinctBy { it.code }?.toMutableList()
        ?: emptyList()
    viewModel.filterShops(allLocations, allCategories?.toMutableList() ?: emptyList())
    when (code) {
        "all" -> Analytics.logCategoryTapped(viewModel.allCategory, "directory")
        else -> allCategories?.find { it.code == code }?.let { cat ->
            Analytics.logCategoryTapped(cat, "directory")
        }
    }
}
