/*
 * Destination with base route "ai_concierge_details" that also builds a route carrying one
 * recommendation id.
 */
package com.norlelio.mall.trx.navigation.concierge

import com.norlelio.mall.trx.navigation.Destination
import com.norlelio.mall.trx.navigation.generateParams

object AIConciergeDetails : Destination {
    override val route: String = "ai_concierge_details"

    const val recommendationIdArg = "recommendationId"

    /**
     * Base route plus whatever generateParams returns for the Args class; recommendationIdArg
     * matches its property name.
     */
    val routeWithArgs = "$route${generateParams(AIConciergeDetailsArgs::class)}"

    data class AIConciergeDetailsArgs(val recommendationId: String)
}
