/*
 * From find my car, navigates to the manage-cars screen nested under the given root destination's
 * route.
 */
package com.norlelio.mall.trx.navigation.concierge

import androidx.navigation.NavController
import com.norlelio.mall.trx.navigation.Destination

internal class FindMyCarToManageCars(
    private val navController: NavController,
    private val root: Destination,
) : () -> Unit {
    /**
     * The route is built at call time, as root route, slash, FindMyCarManageCars route.
     */
    override fun invoke() = navController.navigate("${root.route}/${FindMyCarManageCars.route}")
}
