package com.norlelio.mall.trx.navigation.rewards

import androidx.navigation.NavController
import com.norlelio.mall.trx.navigation.Destination
import com.norlelio.mall.trx.navigation.general.ComingSoon

internal class CatalogueRewardToComingSoon(
    private val navController: NavController,
    private val root: Destination
): (String) -> Unit {
    override fun invoke(it: String) {
        // Builds the same path as RewardsTabToComingSoon; the string fills the last segment.
        navController.navigate("${root.route}/${ComingSoon.route}/${it}")
    }
}
