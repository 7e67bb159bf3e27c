/*
 * Navigation destination for an exclusive event's sessions, where routeWithArgs appends
 * generateParams output for an args class whose Int eventId matches eventIdArg.
 */
package com.norlelio.mall.trx.navigation.home

import com.norlelio.mall.trx.navigation.Destination
import com.norlelio.mall.trx.navigation.generateParams

object EventExclusiveSessions : Destination {
    override val route: String = "event_exclusive_sessions"
    val routeWithArgs: String = route.plus( generateParams(EventExclusiveSessionsArgs::class) )

    const val eventIdArg = "eventId"
    data class EventExclusiveSessionsArgs(val eventId: Int)
}
