package com.norlelio.mall.trx.navigation.rewards

import androidx.navigation.NavController
import com.norlelio.mall.trx.navigation.Destination

internal class ReceiptHistoryToReceiptDetails(
    private val navController: NavController,
    private val root: Destination
): (String) -> Unit {
    override fun invoke(receiptId: String) {
        // receiptId becomes the last path segment after the ReceiptDetails route.
        navController.navigate("${root.route}/${ReceiptDetails.route}/${receiptId}")
    }
}
