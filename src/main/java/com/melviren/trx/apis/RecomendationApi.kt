/*
 * Declares Retrofit endpoints for recommendations: creating one, reading or saving it later by the
 * token that identifies it, and listing a member's history.
 */
package com.melviren.trx.apis

import com.melviren.trx.models.Recommendation
import com.melviren.trx.models.RecommendationCreateRequest
import com.melviren.trx.models.RecommendationCreateResponse

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * getRecommendation and saveRecommendation share the path api/v1/recommendation/{token}/ and
 * differ only by GET versus POST. Retrofit URL-encodes the token into the path segment, and the
 * save request sends no body.
 */
interface RecomendationApi {

    /**
     * @return [Call]<[RecommendationCreateResponse]>
     */
    @POST("api/v1/recommendation/")
    fun createRecommendation(@Body recommendationCreateRequest: RecommendationCreateRequest): Call<RecommendationCreateResponse>

    /**
     * @param token Unique token generated for a prediction.
     * @return [Call]<[Recommendation]>
     */
    @GET("api/v1/recommendation/{token}/")
    fun getRecommendation(@Path("token") token: kotlin.String): Call<Recommendation>

    /**
     * @return [Call]<[kotlin.collections.List<Recommendation>]>
     */
    @GET("api/v1/recommendation/history/")
    fun getRecommendationHistory(@Query("member_id") memberId: kotlin.String): Call<kotlin.collections.List<Recommendation>>

    /**
     * @param token Unique token generated for a prediction.
     * @return [Call]<[Recommendation]>
     */
    @POST("api/v1/recommendation/{token}/")
    fun saveRecommendation(@Path("token") token: kotlin.String): Call<Recommendation>

}
