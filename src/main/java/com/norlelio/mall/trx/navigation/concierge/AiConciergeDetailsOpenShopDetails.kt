/*
 * Callback that takes a shop id and navigates to the shop details screen nested under the given
 * root destination.
 */
package com.norlelio.mall.trx.navigation.concierge

import androidx.navigation.NavController
import com.norlelio.mall.trx.navigation.Destination
import com.norlelio.mall.trx.navigation.directory.ShopDetails

internal class AiConciergeDetailsOpenShopDetails(
    private val navController: NavController,
    private val root: Destination,
) : (String) -> Unit {
    override fun invoke(shopId: String) {
        // The root route, the ShopDetails route and the id are joined by slashes, so root "r" and
        // id "42" give "r/<ShopDetails route>/42".
        navController.navigate("${root.route}/${ShopDetails.route}/$shopId")
    }
}
