package com.norlelio.mall.trx.navigation.rewards

import androidx.navigation.NavController

/**
 * Back action for the catalogue list; navigateUp's Boolean result is dropped.
 */
internal class CatalogueListNavigateUp(
    private val navController: NavController
): () -> Unit {
    override fun invoke() {
        navController.navigateUp()
    }
}
