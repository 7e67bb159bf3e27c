/*
 * Declares Retrofit endpoints for a member's shop favourites: adding, removing and listing them,
 * each answering with a list of strings.
 */
package com.melviren.trx.apis

import com.melviren.trx.models.FavouriteCreateRequest

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Removal posts the same FavouriteCreateRequest body to the delete/ sub-path instead of using a
 * DELETE method, so one request model serves both adding and removing.
 */
interface ShopApi {

    /**
     * @return [Call]<[kotlin.collections.List<kotlin.String>]>
     */
    @POST("api/v1/shop/favourite/")
    fun createFavourite(@Body favouriteCreateRequest: FavouriteCreateRequest): Call<kotlin.collections.List<kotlin.String>>

    /**
     * @return [Call]<[kotlin.collections.List<kotlin.String>]>
     */
    @POST("api/v1/shop/favourite/delete/")
    fun deleteFavourite(@Body favouriteCreateRequest: FavouriteCreateRequest): Call<kotlin.collections.List<kotlin.String>>

    /**
     * @return [Call]<[kotlin.collections.List<kotlin.String>]>
     */
    @GET("api/v1/shop/favourite/")
    fun getAllFavourites(@Query("member_id") memberId: kotlin.String): Call<kotlin.collections.List<kotlin.String>>

}
