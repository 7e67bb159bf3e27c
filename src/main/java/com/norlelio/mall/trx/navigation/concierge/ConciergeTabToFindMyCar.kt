/*
 * Navigates to the find-my-car screen, whose route nests FindMyCar's route under the given root
 * destination's route.
 */
package com.norlelio.mall.trx.navigation.concierge

import androidx.navigation.NavController
import com.norlelio.mall.trx.navigation.Destination

internal class ConciergeTabToFindMyCar(
    private val navController: NavController,
    private val root: Destination,
) : () -> Unit {
    /**
     * The route is built at call time, as root route, slash, FindMyCar route.
     */
    override fun invoke() = navController.navigate("${root.route}/${FindMyCar.route}")
}
