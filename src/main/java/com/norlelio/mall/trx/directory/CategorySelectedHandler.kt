/*
 * Builds the callback run when a category is tapped: it toggles the view model's selected category
 * code, logs an analytics tap only for a newly chosen category, resets the subcategory to "all",
 * then re-filters shops using repository locations deduplicated by code.
 */
package com.norlelio.mall.trx.directory

import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import com.norlelio.mall.trx.analyics.Analytics
import com.norlelio.mall.trx.manager_mall.Category
import com.norlelio.mall.trx.services.DataRepository

fun CategorySelectedHandler(
    viewModel: DirectoryListViewModel,
    selectedCategoryCodeDelegate: State<String?>,
    allCategoriesDelegate: State<Collection<Category>?>
): (String) -> Unit = { code ->
    val selectedCategoryCode by selectedCategoryCodeDelegate
    val allCategories by allCategoriesDelegate
    // Tapping the selected category again clears the selection
    if (selectedCategoryCode == code) {
        // Clearing stores an empty string, not null.
        viewModel.selectedCategoryCode.value = ""
    } else {
        viewModel.selectedCategoryCode.value = code
        // Logging happens only when the code matches a loaded category, so null or missing
        // categories skip it.
        allCategories?.find { it.code == code }?.let { cat ->
            Analytics.logCategoryTapped(cat, "directory")
        }
    }
    viewModel.selectedSubCategoryCode.value = "all"
    val allLocations = DataRepository.locations.value?.values?.distinctBy { it.code }?.toMutableList()
        ?: emptyList()
    viewModel.filterShops(allLocations, allCategories?.toMutableList() ?: emptyList())
}
