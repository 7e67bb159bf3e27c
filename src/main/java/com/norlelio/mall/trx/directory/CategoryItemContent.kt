/*
 * Renders one category button in a horizontal lazy list, marking it selected when its code equals
 * the selected id, and adds a medium-width spacer before the first item and after the last so the
 * row has padding at both ends.
 */
package com.norlelio.mall.trx.directory

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.norlelio.mall.trx.manager_mall.Category
import com.norlelio.mall.trx.ui.theme.defaultDimensions

@Composable
fun LazyItemScope.categoryItem(
    items: List<Category>,
    index: Int,
    selectedCategoryId: String?,
    onClickCategory: (String) -> Unit
) {
    val category = items[index]
    if (index == 0) {
        Spacer(Modifier.width(defaultDimensions.medium))
    }
    CategoryButton(category, selectedCategoryId == category.code, onClickCategory)
    if (index == items.size - 1) {
        Spacer(Modifier.width(defaultDimensions.medium))
    }
}
