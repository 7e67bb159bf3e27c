/*
 * Scrolls the pager to one page with animation; launching in scope lets a plain click handler
 * start the suspending scroll.
 */
package com.norlelio.mall.trx.concierge

import com.google.accompanist.pager.PagerState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class TabScrollAction(
    val scope: CoroutineScope,
    val pagerState: PagerState,
    val index: Int,
) : () -> Unit {
    override fun invoke() {
        scope.launch { pagerState.animateScrollToPage(index) }
    }
}
