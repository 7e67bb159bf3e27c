/*
 * Opens a catalogue's reward screen from the catalogue list, using a route made of the root route,
 * CatalogueReward's route, then the catalogue id.
 */
package com.norlelio.mall.trx.navigation.rewards

import androidx.navigation.NavController
import com.norlelio.mall.trx.navigation.Destination

internal class CatalogueListToCatalogueReward(
    private val navController: NavController,
    private val root: Destination
): (String) -> Unit {
    override fun invoke(catalogueId: String) {
        navController.navigate("${root.route}/${CatalogueReward.route}/${catalogueId}")
    }
}
