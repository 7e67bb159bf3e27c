/*
 * Declares the concierge tab destination with its fixed route string.
 */
package com.norlelio.mall.trx.navigation.concierge

import com.norlelio.mall.trx.navigation.Destination

object ConciergeTab : Destination {
    override val route: String = "concierge_tab"
}
