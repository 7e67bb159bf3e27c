package com.norlelio.mall.trx.directory

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.norlelio.mall.trx.manager_mall.Category
import com.norlelio.mall.trx.ui.theme.defaultDimensions

/**
 * A button is selected when its code equals selectedCategoryId. A null id matches only a null
 * code.
 */
internal class SubCategoriesItemContent(
    private val items: List<Category>,
    private val selectedCategoryId: String?,
    private val onClickSubCategory: (Category) -> Unit,
    private val categories: List<Category>,
) : @Composable (LazyItemScope.(Int) -> Unit) {
    @Composable
    override fun invoke(lazyListItemScope: LazyItemScope, index: Int) {
        val subCategory = items[index]
        // Leading inset before the first button.
        if (index == 0) Spacer(modifier = Modifier.width(defaultDimensions.medium))
        SubCategoryButton(
            category = subCategory,
            selected = selectedCategoryId == subCategory.code,
            onClick = onClickSubCategory
        )
        // The trailing inset is keyed to categories.size, not items.size. With 4 categories it
        // follows index 3.
        if (index == categories.size - 1) Spacer(modifier = Modifier.width(defaultDimensions.medium))
    }
}
