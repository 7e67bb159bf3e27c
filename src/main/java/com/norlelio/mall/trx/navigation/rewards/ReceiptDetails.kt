/*
 * Navigation destination for receipt details, taking one receipt id argument.
 */
package com.norlelio.mall.trx.navigation.rewards

import com.norlelio.mall.trx.navigation.Destination
import com.norlelio.mall.trx.navigation.generateParams

object ReceiptDetails: Destination {
    override val route = "receipt_details"
    const val receiptIdArg = "receiptId"
    data class ReceiptDetailsArgs(val receiptId: String)

    /**
     * The route joined to the generateParams output for ReceiptDetailsArgs.
     */
    val routeWithArgs = route + generateParams(ReceiptDetailsArgs::class)
}
