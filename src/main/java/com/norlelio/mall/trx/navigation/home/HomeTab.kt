/*
 * Navigation destination with no arguments, identified only by the home_tab route.
 */
package com.norlelio.mall.trx.navigation.home

import com.norlelio.mall.trx.navigation.Destination

object HomeTab : Destination {
    override val route: String = "home_tab"
}
