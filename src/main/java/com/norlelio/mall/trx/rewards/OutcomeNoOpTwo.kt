/*
 * Same as OutcomeNoOpOne: an Outcome callback whose invoke has an empty body.
 */
package com.norlelio.mall.trx.rewards

import com.norlelio.mall.trx.models.Outcome

class OutcomeNoOpTwo : (Outcome) -> Unit {
    override fun invoke(outcome: Outcome) {
        // Outcome is intentionally ignored
    }
}
