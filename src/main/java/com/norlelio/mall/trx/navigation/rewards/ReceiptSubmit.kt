/*
 * Navigation destination for submitting a receipt, with an optional original submission id.
 */
package com.norlelio.mall.trx.navigation.rewards

import com.norlelio.mall.trx.navigation.Destination
import com.norlelio.mall.trx.navigation.generateParams

object ReceiptSubmit: Destination {
    override val route = "receipt_submit"
    const val originalReceiptSubmissionIdArg = "originalReceiptSubmissionId"
    /**
     * The id is nullable, so callers may omit it, unlike the other args classes here.
     */
    data class ReceiptSubmitArgs(val originalReceiptSubmissionId: String?)

    val routeWithArgs = route + generateParams(ReceiptSubmitArgs::class)
}
