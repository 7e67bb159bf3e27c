/*
 * Navigation destination keyed by an Int eventTicketId, whose args class is named EventRSVPArgs
 * rather than after the object, and whose routeWithArgs is built from that class.
 */
package com.norlelio.mall.trx.navigation.home

import com.norlelio.mall.trx.navigation.Destination
import com.norlelio.mall.trx.navigation.generateParams

object EventRSVPSuccess : Destination {
    override val route: String = "event_rsvp_success"
    val routeWithArgs: String = route.plus( generateParams(EventRSVPArgs::class) )

    const val eventTicketIdArg = "eventTicketId"
    data class EventRSVPArgs(val eventTicketId: Int)
}
