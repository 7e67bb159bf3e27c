package com.norlelio.mall.trx.navigation.rewards

import androidx.navigation.NavController

/**
 * Back action for both participating stores routes; it pops one entry via navigateUp.
 */
internal class ParticipatingStoresNavigateUp(
    private val navController: NavController
): () -> Unit {
    override fun invoke() {
        navController.navigateUp()
    }
}
