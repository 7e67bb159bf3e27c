package com.norlelio.mall.trx.navigation.rewards

import androidx.navigation.NavController
import com.norlelio.mall.trx.navigation.Destination

internal class RewardsTabToRewardList(
    private val navController: NavController,
    private val root: Destination
): () -> Unit {
    override fun invoke() {
        // Opens the collected rewards list under the given root.
        navController.navigate("${root.route}/${RewardList.route}")
    }
}
