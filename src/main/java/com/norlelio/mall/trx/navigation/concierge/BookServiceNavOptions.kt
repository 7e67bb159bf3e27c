package com.norlelio.mall.trx.navigation.concierge

import androidx.navigation.NavOptionsBuilder
import com.norlelio.mall.trx.navigation.Destination

// Pops the back stack down to the service details screen.
internal class BookServiceNavOptions(
    private val root: Destination,
) : (NavOptionsBuilder) -> Unit {
    override fun invoke(builder: NavOptionsBuilder) {
        // Uses routeWithArgs, the form the service details destination is registered under, so
        // popUpTo matches it.
        builder.popUpTo(root.route + "/${ServiceDetails.routeWithArgs}", BookServicePopUpTo)
    }
}
