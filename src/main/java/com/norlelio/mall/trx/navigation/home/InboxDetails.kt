/*
 * Navigation destination for one inbox item, with routeWithArgs built by generateParams from an
 * args class holding a String inboxId.
 */
package com.norlelio.mall.trx.navigation.home

import com.norlelio.mall.trx.navigation.Destination
import com.norlelio.mall.trx.navigation.generateParams

object InboxDetails : Destination {
    override val route: String = "inbox_details"
    val routeWithArgs: String = route.plus( generateParams(InboxDetailsArgs::class) )

    const val inboxIdArg = "inboxId"
    data class InboxDetailsArgs(val inboxId: String)
}
