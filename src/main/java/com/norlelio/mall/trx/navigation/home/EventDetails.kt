/*
 * Navigation destination for one event, whose routeWithArgs appends generateParams output for an
 * args class holding a String eventId.
 */
package com.norlelio.mall.trx.navigation.home

import com.norlelio.mall.trx.navigation.Destination
import com.norlelio.mall.trx.navigation.generateParams

object EventDetails : Destination {
    override val route: String = "event_details"
    val routeWithArgs: String = route.plus( generateParams(EventDetailsArgs::class) )

    const val eventIdArg = "eventId"
    data class EventDetailsArgs(val eventId: String)
}
