/*
 * Declares the destination for adding a car, with its fixed route.
 */
package com.norlelio.mall.trx.navigation.concierge

import com.norlelio.mall.trx.navigation.Destination

object FindMyCarAddCar : Destination {
    override val route: String = "find_my_car_add_car"
}
