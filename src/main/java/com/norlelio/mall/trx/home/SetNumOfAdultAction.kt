/*
 * Stores any given Int, zero or negative included, in numOfAdult unchanged.
 */
package com.norlelio.mall.trx.home

class SetNumOfAdultAction(private val viewModel: EventExclusiveRSVPViewModel) : (Int) -> Unit {
    override fun invoke(it: Int)
    {
        viewModel.numOfAdult.value = it
    }
}
