/*
 * Names the shop-list destination, whose argument route appends a suffix generated from
 * ShopListArgs.
 */
package com.norlelio.mall.trx.navigation.directory

import com.norlelio.mall.trx.navigation.Destination
import com.norlelio.mall.trx.navigation.generateParams

object ShopList : Destination {
    override val route: String = "shop_list"

    val routeWithArgs: String = route + generateParams(ShopListArgs::class)

    /**
     * Matches the shopId property of ShopListArgs, which here may be null.
     */
    const val shopIdArg = "shopId"

    data class ShopListArgs(
        val shopId: String?,
    )
}
