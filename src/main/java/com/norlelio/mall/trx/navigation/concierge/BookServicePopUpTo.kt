package com.norlelio.mall.trx.navigation.concierge

import androidx.navigation.PopUpToBuilder

// Keeps the popUpTo destination itself on the back stack.
internal object BookServicePopUpTo : (PopUpToBuilder) -> Unit {
    /**
     * With inclusive set to false, pop options using this object never remove their target.
     */
    override fun invoke(popUpToBuilder: PopUpToBuilder) {
        popUpToBuilder.inclusive = false
    }
}
