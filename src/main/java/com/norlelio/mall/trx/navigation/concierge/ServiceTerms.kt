/*
 * Defines the service terms destination, its argument name and a route pattern built from its
 * args.
 */
package com.norlelio.mall.trx.navigation.concierge

import com.norlelio.mall.trx.navigation.Destination
import com.norlelio.mall.trx.navigation.generateParams

object ServiceTerms : Destination {

    const val serviceIdArg = "serviceId"

    override val route: String = "service_terms"

    /**
     * Adds the parameter suffix that generateParams builds from ServiceTermsArgs.
     */
    val routeWithArgs = "$route${generateParams(ServiceTermsArgs::class)}"

    data class ServiceTermsArgs(val serviceId: Int)
}
