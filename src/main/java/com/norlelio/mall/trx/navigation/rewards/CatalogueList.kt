/*
 * Navigation destination for the catalogue list, taking a catalogue category id argument.
 */
package com.norlelio.mall.trx.navigation.rewards

import com.norlelio.mall.trx.navigation.Destination
import com.norlelio.mall.trx.navigation.generateParams

object CatalogueList: Destination {
    override val route = "catalogue_list"
    const val catalogueCategoryIdArg = "catalogueCategoryId"
    data class CatalogueListArgs(val catalogueCategoryId: String)

    /**
     * The base route plus whatever generateParams derives from the args class, computed once at
     * initialization.
     */
    val routeWithArgs = route + generateParams(CatalogueListArgs::class)
}
