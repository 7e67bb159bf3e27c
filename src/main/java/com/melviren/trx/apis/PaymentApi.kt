/*
 * Declares one Retrofit endpoint that posts a payment charge request and returns the charge
 * response as a Call.
 */
package com.melviren.trx.apis

import com.melviren.trx.models.CreateChargeRequest
import com.melviren.trx.models.CreateChargeResponse

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface PaymentApi {

    /**
     * @return [Call]<[CreateChargeResponse]>
     */
    @POST("api/v1/payment/charge/")
    fun createCharge(@Body createChargeRequest: CreateChargeRequest): Call<CreateChargeResponse>

}
