/*
 * Names the service-selection destination and appends to its route a suffix generated from
 * ServiceSelectionArgs.
 */
package com.norlelio.mall.trx.navigation.directory

import com.norlelio.mall.trx.navigation.Destination
import com.norlelio.mall.trx.navigation.generateParams

object ServiceSelection : Destination {
    override val route: String = "service_selection"

    val routeWithArgs: String = route + generateParams(ServiceSelectionArgs::class)

    /**
     * Spelled the same as the required serviceId property in ServiceSelectionArgs.
     */
    const val serviceIdArg = "serviceId"

    data class ServiceSelectionArgs(
        val serviceId: String,
    )
}
