/*
 * Navigation destination with a fixed route and no arguments.
 */
package com.norlelio.mall.trx.navigation.rewards

import com.norlelio.mall.trx.navigation.Destination

object RewardsHistory: Destination {
    override val route = "rewards_history"
}
