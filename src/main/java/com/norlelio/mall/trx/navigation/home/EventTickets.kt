/*
 * Navigation destination with no arguments, identified only by the event_tickets route.
 */
package com.norlelio.mall.trx.navigation.home

import com.norlelio.mall.trx.navigation.Destination

object EventTickets : Destination {
    override val route: String = "event_tickets"
}
