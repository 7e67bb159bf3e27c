/*
 * Argument-free navigation destination; only the route string is defined.
 */
package com.norlelio.mall.trx.navigation.rewards

import com.norlelio.mall.trx.navigation.Destination

object RewardList: Destination {
    override val route = "reward_list"
}
