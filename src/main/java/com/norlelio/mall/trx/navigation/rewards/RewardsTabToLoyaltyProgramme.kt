package com.norlelio.mall.trx.navigation.rewards

import androidx.navigation.NavController
import com.norlelio.mall.trx.navigation.Destination
import com.norlelio.mall.trx.navigation.general.LoyaltyProgramme

/**
 * A no-argument callback that navigates to the loyalty programme screen from the general package,
 * placing its route under the rewards root destination's route.
 */
internal class RewardsTabToLoyaltyProgramme(
    private val navController: NavController,
    private val root: Destination
): () -> Unit {
    override fun invoke() {
        navController.navigate("${root.route}/${LoyaltyProgramme.route}")
    }
}
