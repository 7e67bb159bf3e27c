/*
 * Navigates to the general coming-soon screen under the root, passing the feature name as the last
 * route segment.
 */
package com.norlelio.mall.trx.navigation.concierge

import androidx.navigation.NavController
import com.norlelio.mall.trx.navigation.Destination
import com.norlelio.mall.trx.navigation.general.ComingSoon

internal class ConciergeTabToComingSoon(
    private val navController: NavController,
    private val root: Destination,
) : (String) -> Unit {
    /**
     * The name is inserted as is, so with featureName "Valet" the route is root route/ComingSoon
     * route/Valet.
     */
    override fun invoke(featureName: String) = navController.navigate(
        route = "${root.route}/${ComingSoon.route}/$featureName",
    )
}
