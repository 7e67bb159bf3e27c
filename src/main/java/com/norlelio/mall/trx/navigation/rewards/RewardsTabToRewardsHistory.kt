package com.norlelio.mall.trx.navigation.rewards

import androidx.navigation.NavController
import com.norlelio.mall.trx.navigation.Destination

internal class RewardsTabToRewardsHistory(
    private val navController: NavController,
    private val root: Destination
): () -> Unit {
    override fun invoke() {
        // Takes no argument; the rewards history route sits under the given root.
        navController.navigate("${root.route}/${RewardsHistory.route}")
    }
}
