/*
 * Navigates to the call-for-valet screen, whose route nests CallForValet's route under the given
 * root destination's route.
 */
package com.norlelio.mall.trx.navigation.concierge

import androidx.navigation.NavController
import com.norlelio.mall.trx.navigation.Destination

internal class ConciergeTabToCallForValet(
    private val navController: NavController,
    private val root: Destination,
) : () -> Unit {
    /**
     * The route is built at call time, as root route, slash, CallForValet route.
     */
    override fun invoke() = navController.navigate("${root.route}/${CallForValet.route}")
}
