/*
 * Navigation destination for exclusive-event RSVP, with routeWithArgs built from an args class
 * holding eventId as a String, while the exclusive details and sessions destinations use Int.
 */
package com.norlelio.mall.trx.navigation.home

import com.norlelio.mall.trx.navigation.Destination
import com.norlelio.mall.trx.navigation.generateParams

object EventExclusiveRSVP : Destination {
    override val route: String = "event_exclusive_rsvp"
    val routeWithArgs: String = route.plus( generateParams(EventExclusiveRSVPArgs::class) )

    const val eventIdArg = "eventId"
    data class EventExclusiveRSVPArgs(val eventId: String)
}
