/*
 * Navigation destination for offers whose args class allows a null shopId, the only nullable
 * argument among these destinations.
 */
package com.norlelio.mall.trx.navigation.home

import com.norlelio.mall.trx.navigation.Destination
import com.norlelio.mall.trx.navigation.generateParams

object OfferList : Destination {
    override val route: String = "offer_list"
    val routeWithArgs: String = route.plus( generateParams(OfferListArgs::class) )

    const val shopIdArg = "shopId"
    data class OfferListArgs(val shopId: String?)
}
