package com.norlelio.mall.trx.navigation.rewards

import androidx.navigation.NavController
import com.norlelio.mall.trx.navigation.Destination

/**
 * Opens the QR scan screen for a reward under the root route, with the reward id as the final
 * segment. A null id appears in the path as "null".
 */
internal class RewardUseToScanQr(
    private val navController: NavController,
    private val root: Destination
): (String?) -> Unit {
    override fun invoke(rewardId: String?) {
        navController.navigate("${root.route}/${RewardUseScanQR.route}/$rewardId")
    }
}
