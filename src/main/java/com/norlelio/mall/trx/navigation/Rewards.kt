/*
 * Rewards tab root; "rewards" prefixes history, wallet, catalogue and receipt routes.
 */
package com.norlelio.mall.trx.navigation

object Rewards : Destination {
    override val route: String
        get() = "rewards"
}
