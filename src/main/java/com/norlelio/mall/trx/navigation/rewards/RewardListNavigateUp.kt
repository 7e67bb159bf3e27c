/*
 * A no-argument callback that calls navigateUp on the given NavController, returning to the screen
 * below the reward list.
 */
package com.norlelio.mall.trx.navigation.rewards

import androidx.navigation.NavController

internal class RewardListNavigateUp(
    private val navController: NavController
): () -> Unit {
    override fun invoke() {
        navController.navigateUp()
    }
}
