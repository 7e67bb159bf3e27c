/*
 * Feeds the active bookings to a lazy list, drawing a BookingListCard per index, with no key and a
 * content type from ActiveItemContentType.
 */
package com.norlelio.mall.trx.concierge

import androidx.compose.foundation.lazy.LazyListScope
import com.melviren.trx.models.Booking

private class ActiveBookingsItems(
    val activeBookings: List<Booking>,
    val onClickBooking: (Int) -> Unit,
) : (LazyListScope) -> Unit {
    override fun invoke(lazy: LazyListScope) {
        // With a null key, items are keyed by position, so reordering the list rebuilds its cards.
        lazy.items(
            count = activeBookings.size,
            key = null,
            contentType = ActiveItemContentType(activeBookings),
        ) { index -> BookingListCard(activeBookings[index], onClickBooking) }
    }
}

// Items carry no content type; the index is only checked against the list.
private class ActiveItemContentType(
    val items: List<Booking>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
