/*
 * Gives every shop row the same content type by always returning null.
 */
package com.norlelio.mall.trx.directory

internal class ShopsListItemContentTypeLambda(
    private val items: List<ShopList>,
) : ((Int) -> Any?) {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
