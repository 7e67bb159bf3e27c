/*
 * Concierge tab root; "concierge" prefixes the AI concierge, bookings and parking routes.
 */
package com.norlelio.mall.trx.navigation

object Concierge : Destination {
    override val route: String
        get() = "concierge"
}
