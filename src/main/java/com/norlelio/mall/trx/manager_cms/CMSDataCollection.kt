/*
 * Groups several lists and single model records into one mutable data class. Every field is
 * nullable and defaults to null, so an instance can be built empty and filled in piece by piece.
 */
package com.norlelio.mall.trx.manager_cms

import com.melviren.trx.models.Booking
import com.melviren.trx.models.Event
import com.melviren.trx.models.EventReservation
import com.melviren.trx.models.GetAvailabilitySpecialZone
import com.melviren.trx.models.GetAvailabilityZone
import com.melviren.trx.models.Recommendation
import com.melviren.trx.models.Service
import com.melviren.trx.models.Ticket

/**
 * Equality, hashCode and copy cover all twelve fields, and copy is shallow, so a copy shares its
 * lists with the original.
 */
data class CMSDataCollection(
    var favouritesShops: List<String>? = null,
    var services: List<Service>? = null,
    var bookings: List<Booking>? = null,
    var events: List<Event>? = null,
    var eventReservations: List<EventReservation>? = null,
    var recommendationToken: String? = null,
    var recommendation: Recommendation? = null,
    var recommendationHistory: List<Recommendation>? = null,
    var vehicleNumbers: List<String>? = null,
    var activeTicket: Ticket? = null,
    var zonesAvailability: List<GetAvailabilityZone>? = null,
    var specialZonesAvailability: List<GetAvailabilitySpecialZone>? = null
)
