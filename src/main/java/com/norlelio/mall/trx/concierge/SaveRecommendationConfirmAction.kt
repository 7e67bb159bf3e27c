package com.norlelio.mall.trx.concierge

private class SaveRecommendationConfirmAction(
    private val viewModel: AIConciergeViewModel
) : () -> Unit {

    override fun invoke() {
        // Same single call as SaveRecommendationAction. Nothing else happens here.
        viewModel.saveRecommendation()
    }
}

/**
 * The filled bookmark of the result; it sends the same save request as saveRecommendation.
 */
fun unsaveRecommendation(viewModel: AIConciergeViewModel) = SaveRecommendationConfirmAction(viewModel).invoke()
