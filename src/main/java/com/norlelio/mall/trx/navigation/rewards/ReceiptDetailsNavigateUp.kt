package com.norlelio.mall.trx.navigation.rewards

import androidx.navigation.NavController

/**
 * Back action for the receipt details screen; navigateUp's Boolean result is dropped.
 */
internal class ReceiptDetailsNavigateUp(
    private val navController: NavController
): () -> Unit {
    override fun invoke() {
        navController.navigateUp()
    }
}
