/*
 * Callback for a rewards-tab refresh. It clears the view-model's refreshing flag for every outcome
 * and shows a toast with the message on failure.
 */
package com.norlelio.mall.trx.rewards

import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.tools.showSimpleToast

internal class RewardsTabRefreshOutcome(
    private val viewModel: RewardsTabViewModel,
) : ((Outcome) -> Unit) {
    override fun invoke(
        outcome: Outcome,
    ) {
        // Because value is set directly, invoke must run on the main thread.
        viewModel.isRefreshing.value = false
        if (outcome is Outcome.Success) {
        } else if (outcome is Outcome.Failure) {
            showSimpleToast(outcome.message)
        }
    }
}
