package com.norlelio.mall.trx.home

/**
 * Returns a function that maps an index in [items] to the key of the item there.
 */
fun <T> ItemKeyAt(
    key: (T) -> Any,
    items: List<T>
): (Int) -> Any {
    // The index must lie within items, or the lookup throws IndexOutOfBoundsException.
    return { i ->
        key(items[i])
    }
}
