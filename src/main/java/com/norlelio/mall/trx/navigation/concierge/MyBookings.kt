/*
 * Declares the my bookings destination with its fixed route string.
 */
package com.norlelio.mall.trx.navigation.concierge

import com.norlelio.mall.trx.navigation.Destination

object MyBookings : Destination {

    override val route: String = "my_bookings"
}
