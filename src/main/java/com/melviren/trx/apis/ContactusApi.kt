/*
 * Declares one Retrofit endpoint that posts a contact-us request body and returns the stored form
 * as a Call.
 */
package com.melviren.trx.apis

import com.melviren.trx.models.ContactUsForm
import com.melviren.trx.models.ContactUsFormSubmitRequest

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface ContactusApi {

    /**
     * @return [Call]<[ContactUsForm]>
     */
    @POST("api/v1/contactus/")
    fun submitUsFormCreate(@Body contactUsFormSubmitRequest: ContactUsFormSubmitRequest): Call<ContactUsForm>

}
