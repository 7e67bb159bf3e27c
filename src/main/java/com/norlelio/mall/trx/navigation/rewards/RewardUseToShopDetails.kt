package com.norlelio.mall.trx.navigation.rewards

import androidx.navigation.NavController
import com.norlelio.mall.trx.navigation.Destination
import com.norlelio.mall.trx.navigation.directory.ShopDetails

/**
 * Opens the directory package's shop-details screen, placed under the rewards root route, with the
 * shop id as the final path segment. A null id is written as "null".
 */
internal class RewardUseToShopDetails(
    private val navController: NavController,
    private val root: Destination
): (String?) -> Unit {
    override fun invoke(shopId: String?) {
        navController.navigate("${root.route}/${ShopDetails.route}/${shopId}")
    }
}
