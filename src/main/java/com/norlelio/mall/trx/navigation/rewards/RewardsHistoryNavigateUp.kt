package com.norlelio.mall.trx.navigation.rewards

import androidx.navigation.NavController

/**
 * Invoking this callback leaves the rewards history screen by calling navigateUp on the
 * NavController it was built with.
 */
internal class RewardsHistoryNavigateUp(
    private val navController: NavController
): () -> Unit {
    override fun invoke() {
        navController.navigateUp()
    }
}
