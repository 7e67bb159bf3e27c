/*
 * Keeps the category and subcategory lists, their selected codes and their click callbacks, and
 * when invoked inside a lazy list item stacks a Categories row above a SubCategories row in a
 * top-aligned column. All fields are read-only, so a changed selection needs a new instance.
 */
package com.norlelio.mall.trx.directory

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.norlelio.mall.trx.manager_mall.Category

internal class ShopsListColumnItem(
    private val categories: List<Category>,
    private val selectedCategoryCode: String?,
    private val onClickCategory: (String) -> Unit,
    private val subCategories: List<Category>,
    private val selectedSubCategoryCode: String?,
    private val onClickSubCategory: (String) -> Unit,
) {
    @Composable
    fun LazyItemScope.invoke() {
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // A null selected category code is passed on as an empty string.
            Categories(
                categories = categories,
                selectedCategoryId = selectedCategoryCode ?: "",
                onClickCategory = onClickCategory
            )
            // A null subcategory code becomes "all" instead, so the two rows get different
            // defaults when nothing is selected.
            SubCategories(
                categories = subCategories,
                selectedCategoryId = selectedSubCategoryCode ?: "all",
                onClickSubCategory = onClickSubCategory
            )
        }
    }

}
