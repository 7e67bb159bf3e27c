/*
 * Declares Retrofit endpoints for valet tickets: creating a ticket as a multipart upload, reading
 * a member's active ticket, cancelling a pickup and closing the active ticket. Ticket creation and
 * active-ticket lookup share the api/v1/valet/ path and are told apart by POST versus GET.
 */
package com.melviren.trx.apis

import com.melviren.trx.models.ActiveTicketResponse
import com.melviren.trx.models.CloseTicketResponse
import com.melviren.trx.models.TicketCancelPickupRequest
import com.melviren.trx.models.TicketCancelResponse
import com.melviren.trx.models.TicketCloseActiveRequest
import com.melviren.trx.models.TicketCreateResponse

import okhttp3.MultipartBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

/**
 * In createTicket, each String part is written through the Retrofit converter under its form name.
 * The ticket MultipartBody.Part brings its own name and headers, and a null fcmToken is left out
 * of the form.
 */
interface ValetApi {

    /**
     * @return [Call]<[TicketCancelResponse]>
     */
    @POST("api/v1/valet/cancel-ticket-pickup/")
    fun cancelTicket(@Body ticketCancelPickupRequest: TicketCancelPickupRequest): Call<TicketCancelResponse>

    /**
     * @return [Call]<[CloseTicketResponse]>
     */
    @POST("api/v1/valet/close-active-ticket/")
    fun closeActiveTicket(@Body ticketCloseActiveRequest: TicketCloseActiveRequest): Call<CloseTicketResponse>

    /**
     * @param fcmToken  (optional, default to &quot;&quot;)
     * @return [Call]<[TicketCreateResponse]>
     */
    @Multipart
    @POST("api/v1/valet/")
    fun createTicket(@Part("token") token: kotlin.String, @Part ticket: MultipartBody.Part, @Part("name") name: kotlin.String, @Part("phone_number") phoneNumber: kotlin.String, @Part("member_id") memberId: kotlin.String, @Part("member_tier") memberTier: kotlin.String, @Part("fcm_token") fcmToken: kotlin.String? = ""): Call<TicketCreateResponse>

    /**
     * @return [Call]<[ActiveTicketResponse]>
     */
    @GET("api/v1/valet/")
    fun getActiveTicket(@Query("member_id") memberId: kotlin.String): Call<ActiveTicketResponse>

}
