/*
 * Declares the service list destination with its fixed route string.
 */
package com.norlelio.mall.trx.navigation.concierge

import com.norlelio.mall.trx.navigation.Destination

object ServiceList : Destination {
    override val route: String = "service_list"
}
