/*
 * Handles the outcome of a recommendation request. Success fetches the recommendation, and failure
 * fills the shared dialog and steps the section index back.
 */
package com.norlelio.mall.trx.concierge

import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.services.DataRepository

internal class RecommendationFailureHandler(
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
                // This is raised only after the title and message are set.
                DataRepository.isDialogShown.value = true
                // A null section index stays null.
                viewModel.currentSectionIndex.value = viewModel.currentSectionIndex.value?.minus(1)
            }
        }
    }
}
