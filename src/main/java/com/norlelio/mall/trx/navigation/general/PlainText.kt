/*
 * Defines the plain text destination: the argument keys its graph entry reads, and a route
 * extended with parameters generated from PlanTextArgs.
 */
package com.norlelio.mall.trx.navigation.general

import com.norlelio.mall.trx.navigation.Destination
import com.norlelio.mall.trx.navigation.generateParams

object PlainText: Destination {
    override val route = "plain_text"
    const val contentArg = "content"
    const val screenTitleArg = "screenTitle"
    val routeWithArgs = "$route${
        generateParams(
            PlanTextArgs::class)
    }"

    data class PlanTextArgs(
        val screenTitle: String?,
        val content: String?,
    )
}
