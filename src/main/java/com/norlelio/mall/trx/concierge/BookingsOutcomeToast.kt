/*
 * Shows a toast with the failure message, or "Error" when it is null; successes show nothing.
 */
package com.norlelio.mall.trx.concierge

import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.tools.showSimpleToast

private val BookingsOutcomeToast: (Outcome) -> Unit = { outcome ->
    when (outcome) {
        is Outcome.Success -> {}

        is Outcome.Failure -> showSimpleToast(outcome.message ?: "Error")
    }
}
