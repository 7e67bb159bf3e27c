/*
 * From the find-my-car screen, navigates to the add-car screen nested under the given root
 * destination's route.
 */
package com.norlelio.mall.trx.navigation.concierge

import androidx.navigation.NavController
import com.norlelio.mall.trx.navigation.Destination

internal class FindMyCarToAddCar(
    private val navController: NavController,
    private val root: Destination,
) : () -> Unit {
    /**
     * The route is built at call time, as root route, slash, FindMyCarAddCar route.
     */
    override fun invoke() = navController.navigate("${root.route}/${FindMyCarAddCar.route}")
}
