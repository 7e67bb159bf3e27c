/*
 * Passes a sub-option with its parent's sub-question type; throws when that sub-question is null.
 */
package com.norlelio.mall.trx.concierge

private class SubOptionClickAction(
    private val onClickOption: (Option, QuestionType) -> Unit,
    private val subOption: Option,
    private val option: Option
) : () -> Unit {

    override fun invoke() {
        onClickOption(subOption, option.subQuestion!!.type)
    }
}
