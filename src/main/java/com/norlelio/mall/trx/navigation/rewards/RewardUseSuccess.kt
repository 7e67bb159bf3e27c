/*
 * Navigation destination shown after a reward is used, taking a transaction id.
 */
package com.norlelio.mall.trx.navigation.rewards

import com.norlelio.mall.trx.navigation.Destination
import com.norlelio.mall.trx.navigation.generateParams

object RewardUseSuccess: Destination {
    override val route = "reward_use_success"
    /**
     * Spelled the same as the RewardUseSuccessArgs property.
     */
    const val transactionIdArg = "transactionId"
    data class RewardUseSuccessArgs(val transactionId: String)

    /**
     * The route joined to the generateParams output for RewardUseSuccessArgs.
     */
    val routeWithArgs = route + generateParams(RewardUseSuccessArgs::class)
}
