/*
 * Maps a list index to a key by passing the index and its item to key.
 */
package com.norlelio.mall.trx.directory

internal class ShopsListItemKeyLambda(
    private val key: (Int, ShopList) -> Any,
    private val items: List<ShopList>,
) : ((Int) -> Any) {
    override fun invoke(index: Int): Any = key(index, items[index])
}
