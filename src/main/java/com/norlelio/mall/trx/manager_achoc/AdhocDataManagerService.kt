/*
 * Retrofit endpoint for the amenity listing, relative to the configured base URL.
 */
package com.norlelio.mall.trx.manager_achoc

import retrofit2.Call
import retrofit2.http.GET

interface AdhocDataManagerService {

    @GET("trx-amenities-listing")
    fun getTutorials(): Call<AmenityListingResult>

}
