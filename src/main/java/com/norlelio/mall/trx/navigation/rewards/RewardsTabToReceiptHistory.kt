package com.norlelio.mall.trx.navigation.rewards

import androidx.navigation.NavController
import com.norlelio.mall.trx.navigation.Destination

/**
 * A no-argument callback that opens the receipt history screen, building its path from the root
 * route followed by the ReceiptHistory route.
 */
internal class RewardsTabToReceiptHistory(
    private val navController: NavController,
    private val root: Destination
): () -> Unit {
    override fun invoke() {
        navController.navigate("${root.route}/${ReceiptHistory.route}")
    }
}
