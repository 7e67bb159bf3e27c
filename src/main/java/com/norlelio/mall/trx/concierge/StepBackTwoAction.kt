package com.norlelio.mall.trx.concierge

private class StepBackTwoAction(
    private val viewModel: AIConciergeViewModel
) : () -> Unit {

    override fun invoke() {
        // Moves back two sections. A null index stays null.
        viewModel.currentSectionIndex.value = viewModel.currentSectionIndex.value?.minus(2)
    }
}
