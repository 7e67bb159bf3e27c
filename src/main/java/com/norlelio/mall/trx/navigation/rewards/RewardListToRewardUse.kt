/*
 * A callback that takes a reward id and opens the reward-use screen, nested under the root
 * destination's route. With root route "r" and id "42", the path is "r/<RewardUse route>/42".
 */
package com.norlelio.mall.trx.navigation.rewards

import androidx.navigation.NavController
import com.norlelio.mall.trx.navigation.Destination

internal class RewardListToRewardUse(
    private val navController: NavController,
    private val root: Destination
): (String) -> Unit {
    override fun invoke(rewardId: String) {
        navController.navigate("${root.route}/${RewardUse.route}/$rewardId")
    }
}
