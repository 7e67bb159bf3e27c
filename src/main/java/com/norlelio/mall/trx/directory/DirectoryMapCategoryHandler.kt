/*
 * Wraps a category click callback as a function object that passes each category geo id through
 * unchanged.
 */
package com.norlelio.mall.trx.directory

class DirectoryMapCategoryHandler(
    private val onClickCategory : (String) -> Unit
) : (String) -> Unit {
    override fun invoke(categoryGeoId: String) {
        this.onClickCategory(categoryGeoId)
    }
}
