package com.norlelio.mall.trx.concierge

private class CreateRecommendationAction(
    private val viewModel: AIConciergeViewModel
) : () -> Unit {

    override fun invoke() {
        // Steps back one before the request, and a failure steps back another.
        viewModel.currentSectionIndex.value = viewModel.currentSectionIndex.value?.minus(1)
        viewModel.createRecommendation(RecommendationFailureHandler(viewModel = viewModel))
    }
}

/**
 * The retry icon of the result: back to the loading step and a new request.
 */
fun retryRecommendation(viewModel: AIConciergeViewModel) = CreateRecommendationAction(viewModel).invoke()
