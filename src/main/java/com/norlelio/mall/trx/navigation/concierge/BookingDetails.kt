/*
 * Destination with base route "booking_details" that also builds a route carrying an integer
 * booking id.
 */
package com.norlelio.mall.trx.navigation.concierge

import com.norlelio.mall.trx.navigation.Destination
import com.norlelio.mall.trx.navigation.generateParams

object BookingDetails : Destination {
    override val route: String = "booking_details"

    const val bookingIdArg = "bookingId"

    /**
     * Base route plus generateParams output for BookingDetailsArgs; bookingIdArg equals that
     * class's property name.
     */
    val routeWithArgs = "$route${generateParams(BookingDetailsArgs::class)}"
    
    data class BookingDetailsArgs(val bookingId: Int)
}
