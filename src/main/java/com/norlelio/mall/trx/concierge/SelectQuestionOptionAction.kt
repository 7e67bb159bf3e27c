package com.norlelio.mall.trx.concierge

private class SelectQuestionOptionAction(
    private val viewModel: AIConciergeViewModel,
    private val question: Question
) : (Option) -> Unit {

    override fun invoke(option: Option) {
        // The question type is fixed at construction. Only the option varies.
        viewModel.selectAnOption(option, question.type)
        viewModel.checkNextEnabled()
    }
}

/**
 * A click on a chip of a question drawn without sub-options.
 */
fun AIConciergeViewModel.optionSelected(question: Question, option: Option) =
    SelectQuestionOptionAction(this, question).invoke(option)
