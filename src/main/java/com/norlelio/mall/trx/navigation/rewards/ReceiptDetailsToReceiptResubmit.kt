package com.norlelio.mall.trx.navigation.rewards

import androidx.navigation.NavController
import com.norlelio.mall.trx.navigation.Destination

internal class ReceiptDetailsToReceiptResubmit(
    private val navController: NavController,
    private val root: Destination
): (String) -> Unit {
    override fun invoke(oldReceiptId: String) {
        // The old receipt id fills the routeWithArgs placeholder, which selects the resubmit registration.
        navController.navigate("${root.route}/${ReceiptSubmit.route}/${oldReceiptId}")
    }
}
