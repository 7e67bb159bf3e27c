/*
 * Toasts a failed Outcome's message, or "Error" when null; other outcomes are ignored.
 */
package com.norlelio.mall.trx.concierge

import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.tools.showSimpleToast

object ConciergeServicesResultHandler : (Outcome) -> Unit {
  override fun invoke(it: Outcome) {
    if (it is Outcome.Failure) showSimpleToast(it.message ?: "Error")
  }
}
