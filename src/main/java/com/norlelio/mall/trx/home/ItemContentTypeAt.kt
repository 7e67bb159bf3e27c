package com.norlelio.mall.trx.home

/**
 * Returns a function that maps an index in [items] to the content type
 * of the item there.
 */
fun <T> ItemContentTypeAt(
    contentType: (T) -> Any?,
    items: List<T>
): (Int) -> Any? {
    // Indexes outside items throw IndexOutOfBoundsException; a null content type is passed through
    // unchanged.
    return { i ->
        // contentType parameter is a lambda that converts an
        // element in the list to a content type.
        contentType(items[i])
    }
}
