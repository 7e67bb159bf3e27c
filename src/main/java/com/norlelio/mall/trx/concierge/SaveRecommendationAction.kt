/*
 * Forwards the outline bookmark to the view model's save request, the same call the filled
 * bookmark makes.
 */
package com.norlelio.mall.trx.concierge

private class SaveRecommendationAction(
    private val viewModel: AIConciergeViewModel
) : () -> Unit {

    override fun invoke() {
        viewModel.saveRecommendation()
    }
}

/**
 * The outline bookmark of the result.
 */
fun saveRecommendation(viewModel: AIConciergeViewModel) = SaveRecommendationAction(viewModel).invoke()
