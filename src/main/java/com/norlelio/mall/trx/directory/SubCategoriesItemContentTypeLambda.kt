/*
 * Returns null for every sub-category index, giving all items one shared content type.
 */
package com.norlelio.mall.trx.directory

import com.norlelio.mall.trx.manager_mall.Category

internal class SubCategoriesItemContentTypeLambda(
    private val items: List<Category>,
) : ((Int) -> Any?) {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
