/*
 * An Outcome callback that does nothing, for callers that must supply an Outcome handler.
 */
package com.norlelio.mall.trx.rewards

import com.norlelio.mall.trx.models.Outcome

class OutcomeNoOpOne : (Outcome) -> Unit {
    override fun invoke(outcome: Outcome) {
        // Outcome is intentionally ignored
    }
}
