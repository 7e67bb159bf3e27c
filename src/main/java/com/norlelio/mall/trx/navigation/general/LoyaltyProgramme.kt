/*
 * Names the loyalty programme destination, whose route the graph appends to a root route.
 */
package com.norlelio.mall.trx.navigation.general

import com.norlelio.mall.trx.navigation.Destination

object LoyaltyProgramme: Destination {
    override val route = "loyalty_programme"
}
