/*
 * Defines the booking slots destination, its service id argument name and a route pattern built
 * from its args class.
 */
package com.norlelio.mall.trx.navigation.concierge

import com.norlelio.mall.trx.navigation.Destination
import com.norlelio.mall.trx.navigation.generateParams

object ServiceBookingSlots : Destination {

    /**
     * Spelled the same as the serviceId property of ServiceBookingSlotsArgs.
     */
    const val serviceIdArg = "serviceId"

    override val route: String = "service_booking_slots"

    /**
     * Adds the parameter suffix that generateParams builds from ServiceBookingSlotsArgs.
     */
    val routeWithArgs = "$route${generateParams(ServiceBookingSlotsArgs::class)}"

    data class ServiceBookingSlotsArgs(val serviceId: Int)
}
