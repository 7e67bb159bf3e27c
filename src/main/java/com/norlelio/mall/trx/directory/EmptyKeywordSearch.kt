/*
 * Clears the keyword search by sending an empty keyword and a new mutable copy of the original
 * shop list to the view model, or an empty list when that state holds null.
 */
package com.norlelio.mall.trx.directory

import androidx.compose.runtime.State
import com.norlelio.mall.trx.manager_mall.Location

class EmptyKeywordSearch(
    private val viewModel: DirectoryMapViewModel,
    private val originalShops: State<List<Location>?>
) : () -> Unit {
    override fun invoke() {
        viewModel.onKeywordEntered("", originalShops.value?.toMutableList() ?: mutableListOf())
    }
}
