/*
 * Callback that takes an integer service id and navigates to the ServiceDetails route for it under
 * the given root destination.
 */
package com.norlelio.mall.trx.navigation.concierge

import androidx.navigation.NavController
import com.norlelio.mall.trx.navigation.Destination

internal class ConciergeTabOpenServiceDetails(
    private val navController: NavController,
    private val root: Destination,
) : (Int) -> Unit {
    override fun invoke(serviceId: Int) {
        // The Int is written as decimal text in the final segment, so id 5 gives
        // "<root>/<ServiceDetails route>/5".
        navController.navigate(root.route + "/${ServiceDetails.route}/$serviceId")
    }
}
