/*
 * Navigation destination with no arguments, identified only by the event_exclusive_list route.
 */
package com.norlelio.mall.trx.navigation.home

import com.norlelio.mall.trx.navigation.Destination

object EventExclusiveList : Destination {
    override val route: String = "event_exclusive_list"
}
