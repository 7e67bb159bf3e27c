package com.norlelio.mall.trx.concierge

private class PreviousSectionAction(
    private val viewModel: AIConciergeViewModel
) : () -> Unit {

    override fun invoke() {
        viewModel.currentSectionIndex.value = viewModel.currentSectionIndex.value?.minus(1)
        // Next-enabled state is recomputed after every index change.
        viewModel.checkNextEnabled()
    }
}

/**
 * The Back chip above a question section of AIConciergeScreen.
 */
fun goBack(viewModel: AIConciergeViewModel) = PreviousSectionAction(viewModel).invoke()
