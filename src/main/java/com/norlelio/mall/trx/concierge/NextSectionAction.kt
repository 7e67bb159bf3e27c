/*
 * Moves the section index one step forward for the NEXT button, and starts a recommendation
 * request once the index reaches the question count.
 */
package com.norlelio.mall.trx.concierge

import androidx.compose.runtime.State

private class NextSectionAction(
    private val viewModel: AIConciergeViewModel,
    private val currentSectionIndexState: State<Int?>
) : () -> Unit {

    override fun invoke() {
        val currentIndex = currentSectionIndexState.value!!
        if (currentIndex <= recommendationQuestions.size) {
            viewModel.currentSectionIndex.value = viewModel.currentSectionIndex.value?.plus(1)
            // This re-reads the state after the increment. It fires when the state shows the
            // question count; for example, with three questions, index 2 becomes 3.
            if (currentSectionIndexState.value == recommendationQuestions.size) {
                viewModel.createRecommendation(RecommendationOutcomeHandler(viewModel = viewModel))
            }
        }
        viewModel.checkNextEnabled()
    }
}

/**
 * The NEXT button of AIConciergeScreen.
 */
fun onNextClick(viewModel: AIConciergeViewModel, currentSectionIndex: State<Int?>) =
    NextSectionAction(viewModel, currentSectionIndex).invoke()
