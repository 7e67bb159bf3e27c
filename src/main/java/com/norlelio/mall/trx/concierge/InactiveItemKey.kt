/*
 * Calls key with an index and its inactive booking to build the item key.
 */
package com.norlelio.mall.trx.concierge

import com.melviren.trx.models.Booking

private class InactiveItemKey(
    val key: (Int, Any?) -> Any,
    val items: List<Booking>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
