/*
 * Navigation destination for the participating stores of a reward, taking a reward id argument.
 */
package com.norlelio.mall.trx.navigation.rewards

import com.norlelio.mall.trx.navigation.Destination
import com.norlelio.mall.trx.navigation.generateParams

object ParticipatingStoresReward: Destination {
    override val route = "participating_stores_reward"
    /**
     * Spelled the same as the ParticipatingStoresRewardArgs property.
     */
    const val rewardIdArg = "rewardId"
    data class ParticipatingStoresRewardArgs(val rewardId: String)

    /**
     * The base route plus the generateParams output for the args class.
     */
    val routeWithArgs = route + generateParams(ParticipatingStoresRewardArgs::class)
}
