/*
 * Navigates to the parking-info screen, whose route nests ParkingInfo's route under the given root
 * destination's route.
 */
package com.norlelio.mall.trx.navigation.concierge

import androidx.navigation.NavController
import com.norlelio.mall.trx.navigation.Destination

internal class ConciergeTabToParkingInfo(
    private val navController: NavController,
    private val root: Destination,
) : () -> Unit {
    /**
     * The route is built at call time, as root route, slash, ParkingInfo route.
     */
    override fun invoke() = navController.navigate("${root.route}/${ParkingInfo.route}")
}
