/*
 * Renders the alphabet strip as a padded, dark-background list header and turns a letter click
 * into an animated scroll of the shop list. The click first writes the target index into the
 * shared currentScrollIndex state, then launches a coroutine on the given scope that scrolls
 * scrollState to the stored value.
 */
package com.norlelio.mall.trx.directory

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.norlelio.mall.trx.ui.theme.darkThemeBG
import com.norlelio.mall.trx.ui.theme.defaultDimensions

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ShopsListStickyHeader(
    private val sortedShops: List<String>,
    private val shopLists: List<ShopList>,
    private val coroutineScope: CoroutineScope,
    private val currentScrollIndex: MutableState<Int>,
    private val scrollState: LazyListState,
) {
    @Composable
    fun LazyItemScope.invoke() {
        Box(
            modifier = Modifier
                .background(darkThemeBG)
                .padding(vertical = defaultDimensions.small),
            contentAlignment = Alignment.TopStart
        ) {
            // The target is the first shop whose non-empty title starts with the letter, ignoring
            // case. For example, titles apple and Bravo with letter b give 2 + 1 = 3, "#" always
            // gives 2, and a letter with no match gives 2 + -1 = 1.
            ShopsAlphabet(
                alphabets = sortedShops,
                onClickAlphabet = { alphabet ->
                    // shop rows are offset by 2 in the list
                    currentScrollIndex.value =if (alphabet =="#"){2} else 2 + shopLists.indexOfFirst {
                        (!it.shop.title.isNullOrEmpty())&&
                            (it.shop.title?.first()?.toString()?.lowercase()== alphabet.lowercase())
                    }
                    coroutineScope.launch {
                        // A negative scrollOffset stops the item 130 pixels below the list's top
                        // edge instead of flush with it.
                        scrollState.animateScrollToItem(index = currentScrollIndex.value,
                                    scrollOffset = -130
                                )
                    }
                }

            )
        }
    }

}
