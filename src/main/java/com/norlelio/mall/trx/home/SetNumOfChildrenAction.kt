/*
 * Stores any given Int, zero or negative included, in numOfChildren unchanged.
 */
package com.norlelio.mall.trx.home

class SetNumOfChildrenAction(private val viewModel: EventExclusiveRSVPViewModel)  : (Int) -> Unit {
    override fun invoke(it: Int)
    {
        viewModel.numOfChildren.value = it
    }
}
