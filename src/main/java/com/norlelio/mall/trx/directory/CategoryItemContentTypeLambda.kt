package com.norlelio.mall.trx.directory

// Every item shares the same (null) content type.
fun <T> categoryItemContentTypeLambda(items: List<T>): (Int) -> Any? = { index ->
    items[index]
    null
}
