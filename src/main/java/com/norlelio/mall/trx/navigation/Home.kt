/*
 * Home tab root; "home" prefixes the event, offer and inbox routes.
 */
package com.norlelio.mall.trx.navigation

object Home : Destination {
    override val route: String
        get() = "home"
}
