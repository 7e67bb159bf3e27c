/*
 * Adds one BookingListCard per past booking to a lazy list; an instance is itself a function of
 * LazyListScope, so callers pass it where list content is built.
 */
package com.norlelio.mall.trx.concierge

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import com.melviren.trx.models.Booking

internal class HistoryBookingsContent(
    private val historyBookings: List<Booking>,
    private val onClickBooking: (bookingId: Int) -> Unit,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // The index is ignored, and every card gets the same onClickBooking.
        lazyColumn.itemsIndexed(historyBookings) { _, booking ->
            BookingListCard(
                booking,
                onClickBooking,
            )
        }
    }
}
