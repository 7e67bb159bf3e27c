/*
 * No-argument callback that navigates to the MyBookings route under the root destination. Before
 * doing so, it pops the back stack down to the ConciergeTab entry, which stays.
 */
package com.norlelio.mall.trx.navigation.concierge

import androidx.navigation.NavController
import com.norlelio.mall.trx.navigation.Destination

internal class BookingSuccessOpenMyBookings(
    private val navController: NavController,
    private val root: Destination,
) : () -> Unit {
    override fun invoke() {
        navController.navigate(
            root.route + "/${MyBookings.route}",
            BookingSuccessNavOptions(root)
        )
    }
}
