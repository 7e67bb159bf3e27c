/*
 * Navigation destination with a fixed route and no arguments.
 */
package com.norlelio.mall.trx.navigation.rewards

import com.norlelio.mall.trx.navigation.Destination

object HowToRedeem: Destination {
    override val route = "how_to_redeem"
}
