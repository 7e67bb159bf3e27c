/*
 * Navigation destination for the participating stores of a catalogue item, taking a reward id.
 */
package com.norlelio.mall.trx.navigation.rewards

import com.norlelio.mall.trx.navigation.Destination
import com.norlelio.mall.trx.navigation.generateParams

object ParticipatingStoresCatalogue: Destination {
    override val route = "participating_stores_catalogue"
    /**
     * Spelled the same as the ParticipatingStoresCatalogueArgs property.
     */
    const val rewardIdArg = "rewardId"
    data class ParticipatingStoresCatalogueArgs(val rewardId: String)

    /**
     * Built by appending the generateParams output for the args class to the route.
     */
    val routeWithArgs = route + generateParams(ParticipatingStoresCatalogueArgs::class)
}
