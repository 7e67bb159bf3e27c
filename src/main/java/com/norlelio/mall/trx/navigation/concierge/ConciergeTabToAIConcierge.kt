/*
 * Navigates to the AI concierge screen, whose route nests AIConcierge's route under the given root
 * destination's route.
 */
package com.norlelio.mall.trx.navigation.concierge

import androidx.navigation.NavController
import com.norlelio.mall.trx.navigation.Destination

internal class ConciergeTabToAIConcierge(
    private val navController: NavController,
    private val root: Destination,
) : () -> Unit {
    /**
     * The route is built at call time, as root route, slash, AIConcierge route.
     */
    override fun invoke() = navController.navigate("${root.route}/${AIConcierge.route}")
}
