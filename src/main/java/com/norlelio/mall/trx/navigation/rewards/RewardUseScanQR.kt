/*
 * Navigation destination for the reward QR-scan step, taking a reward id.
 */
package com.norlelio.mall.trx.navigation.rewards

import com.norlelio.mall.trx.navigation.Destination
import com.norlelio.mall.trx.navigation.generateParams

object RewardUseScanQR: Destination {
    override val route = "reward_use_scan_qr"
    /**
     * Spelled the same as the RewardUseScanQRArgs property.
     */
    const val rewardIdArg = "rewardId"
    data class RewardUseScanQRArgs(
        val rewardId: String
    )

    /**
     * The base route plus the generateParams output for the args class.
     */
    val routeWithArgs = route + generateParams(RewardUseScanQRArgs::class)
}
