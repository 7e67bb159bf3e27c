/*
 * Declares the parking info destination with its fixed route string.
 */
package com.norlelio.mall.trx.navigation.concierge

import com.norlelio.mall.trx.navigation.Destination

object ParkingInfo : Destination {

    override val route: String = "parking_info"
}
