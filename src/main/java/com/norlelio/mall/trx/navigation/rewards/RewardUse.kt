/*
 * Navigation destination for using a reward, taking a reward id argument.
 */
package com.norlelio.mall.trx.navigation.rewards

import com.norlelio.mall.trx.navigation.Destination
import com.norlelio.mall.trx.navigation.generateParams

object RewardUse: Destination {
    override val route = "reward_use"
    const val rewardIdArg = "rewardId"
    data class RewardUseArgs(val rewardId: String)

    /**
     * The route joined to the generateParams output for RewardUseArgs.
     */
    val routeWithArgs = route + generateParams(RewardUseArgs::class)
}
