package com.norlelio.mall.trx.navigation.concierge

import androidx.navigation.NavOptionsBuilder
import com.norlelio.mall.trx.navigation.Destination

// Pops the back stack down to the concierge tab.
internal class BookingSuccessNavOptions(
    private val root: Destination,
) : (NavOptionsBuilder) -> Unit {
    override fun invoke(builder: NavOptionsBuilder) {
        // Only screens above the concierge tab are removed; the tab entry itself stays.
        builder.popUpTo(root.route + "/${ConciergeTab.route}", BookingSuccessPopUpTo)
    }
}
