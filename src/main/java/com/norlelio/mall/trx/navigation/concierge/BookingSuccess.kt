/*
 * Destination with base route "booking_success" that also builds a route carrying a list of
 * booking ids.
 */
package com.norlelio.mall.trx.navigation.concierge

import com.norlelio.mall.trx.navigation.Destination
import com.norlelio.mall.trx.navigation.generateParams

object BookingSuccess : Destination {
    override val route: String = "booking_success"

    const val bookingIdsArg = "bookingIds"

    val routeWithArgs = "$route${generateParams(BookingSuccessArgs::class)}"
    
    /**
     * The ids are a nullable List<Int>, so the argument may be null; bookingIdsArg matches this
     * property name.
     */
    data class BookingSuccessArgs(val bookingIds: List<Int>?)
}
