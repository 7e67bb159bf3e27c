/*
 * Binds a controller, root destination and service id into a no-argument callback that opens
 * booking slots.
 */
package com.norlelio.mall.trx.navigation.concierge

import androidx.navigation.NavController
import com.norlelio.mall.trx.navigation.Destination

class NavigateToServiceBookingSlots(private val navController: NavController, private val root: Destination, private val serviceId: Int) : () -> Unit {
    override fun invoke() {
        // With root ConciergeTab and serviceId 5 the path is
        // concierge_tab/service_booking_slots/5.
        navController.navigate("${root.route}/${ServiceBookingSlots.route}/${serviceId}")
    }
}
