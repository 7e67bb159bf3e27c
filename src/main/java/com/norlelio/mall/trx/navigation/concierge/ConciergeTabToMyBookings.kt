/*
 * Navigates to the my-bookings screen, whose route nests MyBookings's route under the given root
 * destination's route.
 */
package com.norlelio.mall.trx.navigation.concierge

import androidx.navigation.NavController
import com.norlelio.mall.trx.navigation.Destination

internal class ConciergeTabToMyBookings(
    private val navController: NavController,
    private val root: Destination,
) : () -> Unit {
    /**
     * The route is built at call time, as root route, slash, MyBookings route.
     */
    override fun invoke() = navController.navigate("${root.route}/${MyBookings.route}")
}
