/*
 * Navigation destination for one offer, with routeWithArgs built by generateParams from an args
 * class holding a String offerId.
 */
package com.norlelio.mall.trx.navigation.home

import com.norlelio.mall.trx.navigation.Destination
import com.norlelio.mall.trx.navigation.generateParams

object OfferDetails : Destination {
    override val route: String = "offer_details"
    val routeWithArgs: String = route.plus( generateParams(OfferDetailsArgs::class) )

    const val offerIdArg = "offerId"
    data class OfferDetailsArgs(val offerId: String)
}
