/*
 * Jumps the category list to an index without animation; must be called from a coroutine.
 */
package com.norlelio.mall.trx.directory

import androidx.compose.foundation.lazy.LazyListState

suspend fun scrollCategoryToItem(state: LazyListState, index: Int) {
    state.scrollToItem(index)
}
