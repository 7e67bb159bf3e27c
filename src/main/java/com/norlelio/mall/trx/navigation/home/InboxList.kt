/*
 * Navigation destination with no arguments, identified only by the inbox_list route.
 */
package com.norlelio.mall.trx.navigation.home

import com.norlelio.mall.trx.navigation.Destination

object InboxList : Destination {
    override val route: String = "inbox_list"
}
