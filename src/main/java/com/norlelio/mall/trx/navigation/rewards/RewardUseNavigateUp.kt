package com.norlelio.mall.trx.navigation.rewards

import androidx.navigation.NavController

/**
 * Invoking this callback pops the reward-use screen by calling navigateUp on the NavController it
 * was built with.
 */
internal class RewardUseNavigateUp(
    private val navController: NavController
): () -> Unit {
    override fun invoke() {
        navController.navigateUp()
    }
}
