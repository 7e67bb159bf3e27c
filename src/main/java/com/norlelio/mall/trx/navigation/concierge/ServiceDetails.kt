/*
 * Defines the service details destination, its argument name and a route pattern built from its
 * args.
 */
package com.norlelio.mall.trx.navigation.concierge

import com.norlelio.mall.trx.navigation.Destination
import com.norlelio.mall.trx.navigation.generateParams

object ServiceDetails : Destination {

    const val serviceIdArg = "serviceId"

    override val route: String = "service_details"

    /**
     * Adds the parameter suffix that generateParams builds from ServiceDetailsArgs.
     */
    val routeWithArgs = "$route${generateParams(ServiceDetailsArgs::class)}"

    data class ServiceDetailsArgs(val serviceId: Int)
}
