/*
 * Lays out the tab row above the pager content and splits the bookings into active and history
 * lists for it. The map is read once into a local, so both lists come from the same snapshot.
 */
package com.norlelio.mall.trx.concierge

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.google.accompanist.pager.PagerState
import com.melviren.trx.models.Booking

@Composable
private fun MyBookingsTabsColumn(
    tabs: List<String>,
    pagerState: PagerState,
    tabIndex: Int,
    onClickBooking: (Int) -> Unit,
    bookings: State<Map<Int, Booking>?>,
) {
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        MyBookingsTextTabs(tabs, pagerState, tabIndex)

        val bookingsSnapshot = bookings.value
        val activeBookings = bookingsSnapshot?.values?.filter { it.isActive } ?: emptyList()
        // History reverses the map's iteration order, so bookings iterated as A, B, C show as C,
        // B, A; a null map gives two empty lists.
        val inactiveBookings = bookingsSnapshot?.values?.filter { !it.isActive }?.reversed() ?: emptyList()

        TabsContent(
            tabs = tabs,
            pagerState = pagerState,
            activeBookings = activeBookings,
            historyBookings = inactiveBookings,
            onClickBooking = onClickBooking
        )
    }
}
