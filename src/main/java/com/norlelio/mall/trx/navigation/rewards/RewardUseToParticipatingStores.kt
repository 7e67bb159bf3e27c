package com.norlelio.mall.trx.navigation.rewards

import androidx.navigation.NavController
import com.norlelio.mall.trx.navigation.Destination

/**
 * The reward id is fixed when this object is built, so invoke takes no argument. Each call opens
 * the participating-stores screen for that one reward under the root route.
 */
internal class RewardUseToParticipatingStores(
    private val navController: NavController,
    private val root: Destination,
    private val rewardId: String
): () -> Unit {
    override fun invoke() {
        navController.navigate("${root.route}/${ParticipatingStoresReward.route}/$rewardId")
    }


}
