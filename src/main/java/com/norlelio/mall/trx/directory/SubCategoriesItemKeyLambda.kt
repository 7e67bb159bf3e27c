/*
 * Builds each sub-category item's key from its index and the Category at that index.
 */
package com.norlelio.mall.trx.directory

import com.norlelio.mall.trx.manager_mall.Category

internal class SubCategoriesItemKeyLambda(
    private val key: (Int, Category) -> Any,
    private val items: List<Category>,
) : ((Int) -> Any) {
    override fun invoke(index: Int): Any = key(index, items[index])
}
