package com.norlelio.mall.trx.concierge

private class StepBackTwoAction(
    private val viewModel: AIConciergeViewModel
) : () -> Unit {

    override fun invoke() {
        // Moves back two sections. A null index stays null.
        viewModel.currentSectionIndex.value = viewModel.currentSectionIndex.value?.minus(2)
    }
}

/**
 * The Back chip of the result: skips the loading step and returns to the last question section.
 */
fun goToPreviousSection(viewModel: AIConciergeViewModel) = StepBackTwoAction(viewModel).invoke()
