package com.norlelio.mall.trx.navigation.rewards

import androidx.navigation.NavController
import com.norlelio.mall.trx.navigation.Destination

/**
 * catalogueId is fixed at construction, so each instance always opens the same catalogue's stores.
 */
internal class CatalogueRewardToParticipatingStores(
    private val navController: NavController,
    private val root: Destination,
    private val catalogueId: String
): () -> Unit {
    override fun invoke() {
        navController.navigate("${root.route}/${ParticipatingStoresCatalogue.route}/$catalogueId")
    }
}
