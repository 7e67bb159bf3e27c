package com.norlelio.mall.trx.navigation.rewards

import com.norlelio.mall.trx.navigation.Destination

/**
 * Argument-free navigation destination; only the route string is defined.
 */
object HowToRedeemExternal: Destination {
    override val route = "how_to_redeem_external"
}
