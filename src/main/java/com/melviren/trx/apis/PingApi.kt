package com.melviren.trx.apis

import retrofit2.Call
import retrofit2.http.GET

/**
 * Only the status matters. Any response body maps to Unit.
 */
interface PingApi {

    /**
     * Pings the server to check that it is alive.
     *
     * @return [Call]<[kotlin.Unit]>
     */
    @GET("api/ping/")
    fun ping(): Call<kotlin.Unit>

}
