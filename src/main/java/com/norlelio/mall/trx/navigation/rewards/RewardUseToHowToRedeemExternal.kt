package com.norlelio.mall.trx.navigation.rewards

import androidx.navigation.NavController
import com.norlelio.mall.trx.navigation.Destination

/**
 * A no-argument callback that navigates to the external redemption-help screen, whose route is
 * nested under the root destination's route.
 */
internal class RewardUseToHowToRedeemExternal(
    private val navController: NavController,
    private val root: Destination
): () -> Unit {
    override fun invoke() {
        navController.navigate("${root.route}/${HowToRedeemExternal.route}")
    }
}
