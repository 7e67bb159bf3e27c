/*
 * Navigates to the all-services screen, whose route nests AllServices's route under the given root
 * destination's route.
 */
package com.norlelio.mall.trx.navigation.concierge

import androidx.navigation.NavController
import com.norlelio.mall.trx.navigation.Destination

internal class ConciergeTabToAllServices(
    private val navController: NavController,
    private val root: Destination,
) : () -> Unit {
    /**
     * The route is built at call time, as root route, slash, AllServices route.
     */
    override fun invoke() = navController.navigate("${root.route}/${AllServices.route}")
}
