/*
 * Navigation destination for one ticket, with routeWithArgs built by generateParams from an args
 * class holding an Int eventTicketId.
 */
package com.norlelio.mall.trx.navigation.home

import com.norlelio.mall.trx.navigation.Destination
import com.norlelio.mall.trx.navigation.generateParams

object EventTicket : Destination {
    override val route: String = "event_ticket"
    val routeWithArgs: String = route.plus( generateParams(EventTicketArgs::class) )

    const val eventTicketIdArg = "eventTicketId"
    data class EventTicketArgs(val eventTicketId: Int)
}
