package com.norlelio.mall.trx.navigation.rewards

import androidx.navigation.NavController
import com.norlelio.mall.trx.navigation.Destination

/**
 * Returns to the reward list by navigating to its route again with RewardUseSuccessNavOptions. The
 * older list entry and every entry above it are popped before the new one is pushed.
 */
internal class RewardUseSuccessNavigate(
    private val navController: NavController,
    private val root: Destination
): () -> Unit {
    override fun invoke() {
        navController.navigate("${root.route}/${RewardList.route}", RewardUseSuccessNavOptions(root))
    }
}
