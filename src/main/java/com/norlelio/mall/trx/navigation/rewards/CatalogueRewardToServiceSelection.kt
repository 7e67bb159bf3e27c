package com.norlelio.mall.trx.navigation.rewards

import androidx.navigation.NavController
import com.norlelio.mall.trx.navigation.Destination
import com.norlelio.mall.trx.navigation.directory.ServiceSelection

internal class CatalogueRewardToServiceSelection(
    private val navController: NavController,
    private val root: Destination
): (String) -> Unit {
    override fun invoke(serviceId: String) {
        // ServiceSelection comes from the directory package; the id is its last path segment.
        navController.navigate("${root.route}/${ServiceSelection.route}/${serviceId}")
    }
}
