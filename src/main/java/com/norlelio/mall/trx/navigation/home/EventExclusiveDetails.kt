/*
 * Navigation destination for one exclusive event, with routeWithArgs built from an args class
 * whose eventId is an Int rather than a String.
 */
package com.norlelio.mall.trx.navigation.home

import com.norlelio.mall.trx.navigation.Destination
import com.norlelio.mall.trx.navigation.generateParams

object EventExclusiveDetails : Destination {
    override val route: String = "event_exclusive_details"
    val routeWithArgs: String = route.plus( generateParams(EventExclusiveDetailsArgs::class) )

    const val eventIdArg = "eventId"
    data class EventExclusiveDetailsArgs(val eventId: Int)
}
