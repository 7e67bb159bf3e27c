package com.norlelio.mall.trx.navigation.rewards

import androidx.navigation.NavController
import com.norlelio.mall.trx.navigation.Destination

internal class ReceiptHistoryToReceiptSubmit(
    private val navController: NavController,
    private val root: Destination
): () -> Unit {
    override fun invoke() {
        // A fresh submission uses the plain route, with no original receipt id.
        navController.navigate("${root.route}/${ReceiptSubmit.route}")
    }
}
