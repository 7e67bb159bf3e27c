/*
 * A shared outcome callback that discards every outcome it receives.
 */
package com.norlelio.mall.trx.rewards

import com.norlelio.mall.trx.models.Outcome

object RewardsTabIgnoreOutcome : ((Outcome) -> Unit) {
    override fun invoke(
        outcome: Outcome,
    ) {
    }
}
