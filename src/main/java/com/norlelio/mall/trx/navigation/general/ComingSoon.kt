/*
 * Names the coming-soon destination, whose argument route appends a suffix generated from
 * PlanTextArgs.
 */
package com.norlelio.mall.trx.navigation.general

import com.norlelio.mall.trx.navigation.Destination
import com.norlelio.mall.trx.navigation.generateParams

object ComingSoon : Destination {
    override val route: String = "coming_soon"

    val routeWithArgs: String = route + generateParams(PlanTextArgs::class)

    /**
     * Matches the screenTitle property of PlanTextArgs, which may be null.
     */
    const val screenTitleArg = "screenTitle"

    data class PlanTextArgs(
        val screenTitle: String?,
    )
}
