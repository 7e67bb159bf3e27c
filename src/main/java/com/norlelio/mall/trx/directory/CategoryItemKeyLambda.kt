package com.norlelio.mall.trx.directory

// Maps a list index to the key built from its position and item.
fun <T> categoryItemKeyLambda(key: (Int, T) -> Any, items: List<T>): (Int) -> Any = { index ->
    key(index, items[index])
}
