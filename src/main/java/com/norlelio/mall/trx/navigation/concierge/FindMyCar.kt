/*
 * Declares the find my car destination with its fixed route.
 */
package com.norlelio.mall.trx.navigation.concierge

import com.norlelio.mall.trx.navigation.Destination

object FindMyCar : Destination {
    override val route: String = "find_my_car"
}
