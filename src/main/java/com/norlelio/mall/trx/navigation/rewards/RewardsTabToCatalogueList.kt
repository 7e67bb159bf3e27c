package com.norlelio.mall.trx.navigation.rewards

import androidx.navigation.NavController
import com.norlelio.mall.trx.navigation.Destination

/**
 * A callback that takes a catalogue category string and opens the catalogue list under the root
 * route, with the category as the final segment.
 */
internal class RewardsTabToCatalogueList(
    private val navController: NavController,
    private val root: Destination
): (String) -> Unit {
    override fun invoke(catalogueCategory: String) {
        navController.navigate("${root.route}/${CatalogueList.route}/${catalogueCategory}")
    }
}
