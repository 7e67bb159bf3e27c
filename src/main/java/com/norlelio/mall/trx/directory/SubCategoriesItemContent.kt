/*
 * Draws one sub-category button in a lazy row and adds an extra spacer at each end of the row. The
 * button is marked selected when selectedCategoryId equals that category's code, which makes the
 * row act as a single-choice selector.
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
fun LazyItemScope.subCategoryItem(
    items: List<Category>,
    index: Int,
    selectedCategoryId: String?,
    onClickSubCategory: (String) -> Unit,
) {
    val subCategory = items[index]
    // This is the leading inset before the first button; with a single item, both spacers appear.
    if (index == 0) Spacer(modifier = Modifier.width(defaultDimensions.medium))
    SubCategoryButton(
        category = subCategory,
        isSelected = selectedCategoryId == subCategory.code,
        onClickCategory = onClickSubCategory
    )
    // Trailing inset after the last button.
    if (index == items.size - 1) Spacer(modifier = Modifier.width(defaultDimensions.medium))
}
