package com.norlelio.mall.trx.navigation.rewards

import androidx.navigation.NavController
import com.norlelio.mall.trx.navigation.Destination

/**
 * After a scan, this callback navigates to the success screen. It adds the transaction id as the
 * last path segment, after the root route and the RewardUseSuccess route.
 */
internal class RewardUseScanQrToSuccess(
    private val navController: NavController,
    private val root: Destination
): (String) -> Unit {
    override fun invoke(transactionId: String) {
        navController.navigate("${root.route}/${RewardUseSuccess.route}/${transactionId}")
    }
}
