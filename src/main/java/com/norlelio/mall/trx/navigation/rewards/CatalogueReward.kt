/*
 * Navigation destination for a catalogue reward, taking one catalogue id argument.
 */
package com.norlelio.mall.trx.navigation.rewards

import com.norlelio.mall.trx.navigation.Destination
import com.norlelio.mall.trx.navigation.generateParams

object CatalogueReward: Destination {
    override val route = "catalogue_reward"
    /**
     * Spelled the same as the CatalogueRewardArgs property.
     */
    const val catalogueIdArg = "catalogueId"
    data class CatalogueRewardArgs(val catalogueId: String)

    /**
     * The base route joined to the generateParams output for CatalogueRewardArgs.
     */
    val routeWithArgs = route + generateParams(CatalogueRewardArgs::class)
}
