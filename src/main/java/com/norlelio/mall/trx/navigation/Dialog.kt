/*
 * Root for dialog routes: event ticket, valet and booking details.
 */
package com.norlelio.mall.trx.navigation

object Dialog : Destination {
    override val route: String
        get() = "dialog"
}
