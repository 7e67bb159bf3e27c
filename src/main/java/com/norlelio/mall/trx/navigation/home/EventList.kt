/*
 * Navigation destination with no arguments, reached through the plain event_list route.
 */
package com.norlelio.mall.trx.navigation.home

import com.norlelio.mall.trx.navigation.Destination

object EventList : Destination {
    override val route: String = "event_list"
}
