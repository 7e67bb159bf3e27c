/*
 * From the manage-cars screen, navigates to the add-car screen nested under the given root
 * destination's route.
 */
package com.norlelio.mall.trx.navigation.concierge

import androidx.navigation.NavController
import com.norlelio.mall.trx.navigation.Destination

internal class FindMyCarManageCarsToAddCar(
    private val navController: NavController,
    private val root: Destination,
): () -> Unit {
    /**
     * Same target route as FindMyCarToAddCar, so both screens reach one add-car destination.
     */
    override fun invoke() = navController.navigate("${root.route}/${FindMyCarAddCar.route}")
}
