package com.norlelio.mall.trx.navigation.concierge

import androidx.navigation.PopUpToBuilder

// Keeps the popUpTo destination itself on the back stack.
internal object BookingSuccessPopUpTo : (PopUpToBuilder) -> Unit {
    /**
     * With inclusive set to false, the concierge tab stays beneath the new screen.
     */
    override fun invoke(popUpToBuilder: PopUpToBuilder) {
        popUpToBuilder.inclusive = false
    }
}
