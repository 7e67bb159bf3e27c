package com.norlelio.mall.trx.concierge

private class SelectOptionAction(
    private val viewModel: AIConciergeViewModel
) : (Option, QuestionType) -> Unit {

    override fun invoke(option: Option, type: QuestionType) {
        viewModel.selectAnOption(option, type)
        // Recomputed after selecting, since selection can change whether Next is allowed.
        viewModel.checkNextEnabled()
    }
}
