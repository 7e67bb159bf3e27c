/*
 * Opens details for one booking, appending the booking id to the booking-details route under the
 * root.
 */
package com.norlelio.mall.trx.navigation.concierge

import androidx.navigation.NavController
import com.norlelio.mall.trx.navigation.Destination

internal class MyBookingsToDetails(
    private val navController: NavController,
    private val root: Destination,
): (Int) -> Unit {
    /**
     * The id becomes the last path segment; bookingId 42 gives root route/BookingDetails route/42.
     */
    override fun invoke(bookingId: Int) = navController.navigate(
        route = "${root.route}/${BookingDetails.route}/$bookingId",
    )
}
