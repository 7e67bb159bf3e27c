/*
 * Shows a toast with a Failure outcome's message; Success and any other Outcome subtype produce
 * nothing.
 */
package com.norlelio.mall.trx.home

import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.tools.showSimpleToast

object ShowOutcomeFailureToast : (Outcome) -> Unit {
    override fun invoke(it: Outcome) {
        if(it !is Outcome.Success)
        {
            when(it){
                is Outcome.Failure -> showSimpleToast(it.message)
                else -> {}
            }
        }
    }
}
