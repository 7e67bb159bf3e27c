/*
 * Declares the parking availability destination with its fixed route string.
 */
package com.norlelio.mall.trx.navigation.concierge

import com.norlelio.mall.trx.navigation.Destination

object ParkingAvailability : Destination {

    override val route: String = "parking_availability"
}
