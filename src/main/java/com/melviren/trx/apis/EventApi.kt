/*
 * Declares the Retrofit endpoints for events: listing events for a tier, creating, listing and
 * deleting a member's reservations, and recording attendance. Creating, listing and deleting
 * reservations share one path and differ only by HTTP method.
 */
package com.melviren.trx.apis

import com.melviren.trx.models.CreateAttandaceRequest
import com.melviren.trx.models.CreateEventReservationRequest
import com.melviren.trx.models.Event
import com.melviren.trx.models.EventReservation

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * deleteEventReservation sends member_id, reservation_id and token as query parameters rather than
 * as a body. It yields a Call of Unit, so only the response status tells the outcome. Attendance
 * also comes back as an EventReservation.
 */
interface EventApi {

    /**
     * @return [Call]<[EventReservation]>
     */
    @POST("api/v1/event/attandance/")
    fun createEventAttandance(@Body createAttandaceRequest: CreateAttandaceRequest): Call<EventReservation>

    /**
     * @return [Call]<[EventReservation]>
     */
    @POST("api/v1/event/reservation/")
    fun createEventReservation(@Body createEventReservationRequest: CreateEventReservationRequest): Call<EventReservation>

    /**
     * @return [Call]<[kotlin.Unit]>
     */
    @DELETE("api/v1/event/reservation/")
    fun deleteEventReservation(@Query("member_id") memberId: kotlin.String, @Query("reservation_id") reservationId: kotlin.String, @Query("token") token: kotlin.String): Call<kotlin.Unit>

    /**
     * @return [Call]<[kotlin.collections.List<Event>]>
     */
    @GET("api/v1/event/")
    fun getAllEvents(@Query("tier") tier: kotlin.String): Call<kotlin.collections.List<Event>>

    /**
     * @return [Call]<[kotlin.collections.List<EventReservation>]>
     */
    @GET("api/v1/event/reservation/")
    fun getEventReservations(@Query("member_id") memberId: kotlin.String): Call<kotlin.collections.List<EventReservation>>

}
