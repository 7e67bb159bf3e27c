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

/**
 * A click on an option or sub-option of a question drawn with sub-options.
 */
fun AIConciergeViewModel.subOptionSelected(option: Option, type: QuestionType) =
    SelectOptionAction(this).invoke(option, type)
