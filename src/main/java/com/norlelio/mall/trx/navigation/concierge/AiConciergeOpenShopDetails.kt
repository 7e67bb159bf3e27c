/*
 * Callback that takes a shop id and navigates to the ShopDetails route nested under the given root
 * destination.
 */
package com.norlelio.mall.trx.navigation.concierge

import androidx.navigation.NavController
import com.norlelio.mall.trx.navigation.Destination
import com.norlelio.mall.trx.navigation.directory.ShopDetails

internal class AiConciergeOpenShopDetails(
    private val navController: NavController,
    private val root: Destination,
) : (String) -> Unit {
    override fun invoke(id: String) {
        // The id becomes the last path segment as given, for example "r/<ShopDetails route>/42"
        // for root "r" and id "42".
        navController.navigate("${root.route}/${ShopDetails.route}/$id")
    }
}
