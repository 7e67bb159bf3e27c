package com.norlelio.mall.trx.navigation.rewards

import androidx.navigation.NavController

/**
 * Invoking this callback leaves the QR scan screen by calling navigateUp on the stored
 * NavController.
 */
internal class RewardUseScanQrNavigateUp(
    private val navController: NavController
): () -> Unit {
    override fun invoke() {
        navController.navigateUp()
    }
}
