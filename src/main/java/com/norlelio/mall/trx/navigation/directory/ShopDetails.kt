/*
 * Names the shop-details destination, whose argument route appends a suffix generated from
 * ShopDetailsArgs.
 */
package com.norlelio.mall.trx.navigation.directory

import com.norlelio.mall.trx.navigation.Destination
import com.norlelio.mall.trx.navigation.generateParams

object ShopDetails : Destination {
    override val route: String = "shop_details"

    val routeWithArgs: String = route + generateParams(ShopDetailsArgs::class)

    /**
     * Matches the non-null shopId property of ShopDetailsArgs.
     */
    const val shopIdArg = "shopId"

    data class ShopDetailsArgs(
        val shopId: String
    )
}
