/*
 * Binds an option and its question's type to a callback as a no-argument action.
 */
package com.norlelio.mall.trx.concierge

private class OptionWithQuestionClickAction(
    private val onClickOption: (Option, QuestionType) -> Unit,
    private val option: Option,
    private val question: Question
) : () -> Unit {

    override fun invoke() {
        onClickOption(option, question.type)
    }
}
