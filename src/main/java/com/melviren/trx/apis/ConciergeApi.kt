/*
 * Declares the Retrofit endpoints for concierge services: listing services, reading one service's
 * booking slots for a date, creating a booking and listing a member's bookings. Each method only
 * builds a Call, and nothing is sent until the caller executes or enqueues it. The relative paths
 * resolve against the Retrofit base URL.
 */
package com.melviren.trx.apis

import com.melviren.trx.models.Booking
import com.melviren.trx.models.BookingCreateRequest
import com.melviren.trx.models.Service
import com.melviren.trx.models.Slot

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Retrofit leaves optional parameters that default to null, such as limit, offset and member_tier,
 * out of the query string when they are null. createBooking answers with a list of bookings rather
 * than one.
 */
interface ConciergeApi {

    /**
     * @return [Call]<[kotlin.collections.List<Booking>]>
     */
    @POST("api/v1/concierge/booking/")
    fun createBooking(@Body bookingCreateRequest: BookingCreateRequest): Call<kotlin.collections.List<Booking>>

    /**
     * @param limit  (optional)
     * @param offset  (optional)
     * @return [Call]<[kotlin.collections.List<Booking>]>
     */
    @GET("api/v1/concierge/booking/")
    fun getAllBookings(@Query("member_id") memberId: kotlin.String, @Query("limit") limit: kotlin.Int? = null, @Query("offset") offset: kotlin.Int? = null): Call<kotlin.collections.List<Booking>>

    /**
     * @param memberTier  (optional)
     * @return [Call]<[kotlin.collections.List<Service>]>
     */
    @GET("api/v1/concierge/service/")
    fun getAllServices(@Query("member_tier") memberTier: kotlin.String? = null): Call<kotlin.collections.List<Service>>

    /**
     * @param id A unique integer value identifying this concierge service.
     * @param memberTier  (optional)
     * @return [Call]<[kotlin.collections.List<Slot>]>
     */
    @GET("api/v1/concierge/service/{id}/timetable/")
    fun getBookingSlots(@Path("id") id: kotlin.Int, @Query("date") date: kotlin.String, @Query("member_tier") memberTier: kotlin.String? = null): Call<kotlin.collections.List<Slot>>

}
