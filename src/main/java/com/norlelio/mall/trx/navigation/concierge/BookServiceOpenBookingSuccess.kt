/*
 * Callback that takes a booking ids string and navigates to the BookingSuccess route under the
 * root destination. While doing so, BookServiceNavOptions trims the back stack.
 */
package com.norlelio.mall.trx.navigation.concierge

import androidx.navigation.NavController
import com.norlelio.mall.trx.navigation.Destination

internal class BookServiceOpenBookingSuccess(
    private val navController: NavController,
    private val root: Destination,
) : (String) -> Unit {
    override fun invoke(bookingIds: String) {
        navController.navigate(
            root.route + "/${BookingSuccess.route}/$bookingIds",
            BookServiceNavOptions(root)
        )
    }
}
