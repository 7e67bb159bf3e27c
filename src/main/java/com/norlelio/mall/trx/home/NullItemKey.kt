package com.norlelio.mall.trx.home

/**
 * Returns a function that gives null for any list item.
 */
fun NullItemKey(): (Any?) -> Any? {
    // The argument is ignored, so every item, null included, gets null.
    return { _: Any? -> null }
}
