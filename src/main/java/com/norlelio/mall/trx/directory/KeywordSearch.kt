/*
 * Sends each typed keyword to the view model along with a new mutable copy of the original shop
 * list, or an empty list when that state holds null.
 */
package com.norlelio.mall.trx.directory

import androidx.compose.runtime.State
import com.norlelio.mall.trx.manager_mall.Location

class KeywordSearch(
    private val viewModel: DirectoryMapViewModel,
    private val originalShops: State<List<Location>?>
) : (String) -> Unit {
    override fun invoke(value: String) {
        // apply only binds the keyword as this for the call and returns it unchanged.
        value.apply {
            viewModel.onKeywordEntered(this, originalShops.value?.toMutableList() ?: mutableListOf())
        }
    }
}
