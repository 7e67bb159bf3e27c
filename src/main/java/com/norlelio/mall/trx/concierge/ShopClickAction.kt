/*
 * Binds a shop string to a callback without arguments.
 */
package com.norlelio.mall.trx.concierge

private class ShopClickAction(
    private val onClickShop: (String) -> Unit,
    private val shop: String
) : () -> Unit {

    override fun invoke() {
        onClickShop(shop)
    }
}
