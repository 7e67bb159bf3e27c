/*
 * Declares the destination for managing saved cars, with its route.
 */
package com.norlelio.mall.trx.navigation.concierge

import com.norlelio.mall.trx.navigation.Destination

object FindMyCarManageCars : Destination {
    override val route: String = "find_my_car_manage_cars"
}
