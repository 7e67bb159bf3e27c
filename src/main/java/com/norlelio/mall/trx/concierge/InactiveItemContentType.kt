package com.norlelio.mall.trx.concierge

import com.melviren.trx.models.Booking

// Items carry no content type; the index is only checked against the list.
private class InactiveItemContentType(
    val items: List<Booking>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // An out-of-range index throws IndexOutOfBoundsException before null is returned.
        items[index]
        return null
    }
}
