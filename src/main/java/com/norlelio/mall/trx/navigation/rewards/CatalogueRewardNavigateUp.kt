package com.norlelio.mall.trx.navigation.rewards

import androidx.navigation.NavController

/**
 * Back action for the catalogue reward screen; navigateUp's Boolean result is dropped.
 */
internal class CatalogueRewardNavigateUp(
    private val navController: NavController
): () -> Unit {
    override fun invoke() {
        navController.navigateUp()
    }
}
