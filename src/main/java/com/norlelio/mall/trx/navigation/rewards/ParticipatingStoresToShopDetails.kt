package com.norlelio.mall.trx.navigation.rewards

import androidx.navigation.NavController
import com.norlelio.mall.trx.navigation.Destination
import com.norlelio.mall.trx.navigation.directory.ShopDetails

internal class ParticipatingStoresToShopDetails(
    private val navController: NavController,
    private val root: Destination
): (String) -> Unit {
    override fun invoke(shopId: String) {
        // Serves both participating stores routes; the shop page opens under this root.
        navController.navigate("${root.route}/${ShopDetails.route}/${shopId}")
    }
}
