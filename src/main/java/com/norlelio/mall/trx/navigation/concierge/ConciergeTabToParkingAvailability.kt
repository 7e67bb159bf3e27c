/*
 * Navigates to the parking-availability screen, whose route nests ParkingAvailability's route
 * under the given root destination's route.
 */
package com.norlelio.mall.trx.navigation.concierge

import androidx.navigation.NavController
import com.norlelio.mall.trx.navigation.Destination

internal class ConciergeTabToParkingAvailability(
    private val navController: NavController,
    private val root: Destination,
) : () -> Unit {
    /**
     * The route is built at call time, as root route, slash, ParkingAvailability route.
     */
    override fun invoke() = navController.navigate("${root.route}/${ParkingAvailability.route}")
}
