package com.norlelio.mall.trx.navigation.rewards

import androidx.navigation.NavController

/**
 * Back action for both how-to-redeem pages; navigateUp's Boolean result is dropped.
 */
internal class HowToRedeemNavigateUp(
    private val navController: NavController
): () -> Unit {
    override fun invoke() {
        navController.navigateUp()
    }
}
