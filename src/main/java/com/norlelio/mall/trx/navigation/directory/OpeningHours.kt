/*
 * Names the opening-hours destination, whose argument route appends a suffix generated from
 * OpeningHoursArgs.
 */
package com.norlelio.mall.trx.navigation.directory

import com.norlelio.mall.trx.navigation.Destination
import com.norlelio.mall.trx.navigation.generateParams

object OpeningHours : Destination {
    override val route: String = "opening_hours"

    val routeWithArgs: String = route + generateParams(OpeningHoursArgs::class)

    /**
     * Matches the non-null shopId property of OpeningHoursArgs.
     */
    const val shopIdArg = "shopId"

    data class OpeningHoursArgs(
        val shopId: String
    )
}
