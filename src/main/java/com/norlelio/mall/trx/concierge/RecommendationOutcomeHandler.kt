/*
 * Handles the outcome of the NEXT button's request. Success fetches the recommendation, and
 * failure fills the shared dialog and steps back one section.
 */
package com.norlelio.mall.trx.concierge

import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.services.DataRepository

internal class RecommendationOutcomeHandler(
    private val viewModel: AIConciergeViewModel
) : (Outcome) -> Unit {

    override fun invoke(outcome: Outcome) {
        when (outcome) {
            is Outcome.Success -> {
                viewModel.getRecommendation()
            }

            is Outcome.Failure -> {
                DataRepository.dialogTitle.value = outcome.title
                DataRepository.dialogMessage.value = outcome.message
                DataRepository.isDialogShown.value = true
                // A failure moves off the loading step; a null index stays null.
                viewModel.currentSectionIndex.value = viewModel.currentSectionIndex.value?.minus(1)
            }
        }
    }
}
