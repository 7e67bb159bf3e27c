/*
 * Binds a controller and root destination into a callback that opens details for a given service
 * id.
 */
package com.norlelio.mall.trx.navigation.concierge

import androidx.navigation.NavController
import com.norlelio.mall.trx.navigation.Destination

class NavigateToServiceDetails(private val navController: NavController, private val root: Destination) : (Int) -> Unit {

    override fun invoke(serviceId: Int) {
        // With root ConciergeTab and id 12 the path is concierge_tab/service_details/12.
        navController.navigate("${root.route}/${ServiceDetails.route}/${serviceId}")
    }
}
