/*
 * Binds one option to a click callback as a no-argument action.
 */
package com.norlelio.mall.trx.concierge

private class OptionClickAction(
    private val onClickOption: (Option) -> Unit,
    private val option: Option
) : () -> Unit {

    override fun invoke() {
        onClickOption(option)
    }
}
