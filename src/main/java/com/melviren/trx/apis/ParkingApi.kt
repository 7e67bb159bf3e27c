/*
 * Declares the Retrofit endpoints for parking: adding, removing and listing a member's vehicles,
 * locating parked cars by plate, reading availability and fetching a parking image. Only the
 * vehicle methods take an Authorization header; the lookups carry none.
 */
package com.melviren.trx.apis

import com.melviren.trx.models.AddVehicleRequest
import com.melviren.trx.models.CarInfo
import com.melviren.trx.models.DeleteVehicleRequest
import com.melviren.trx.models.GetAvailabilityResponse

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Retrofit omits the header entirely when the authorization value is null. findMyCar repeats the
 * carplate query key once per list element, so plates A and B become carplate=A&carplate=B.
 * getImage returns a ByteArray, so the client's converters must be able to turn the raw response
 * into bytes.
 */
interface ParkingApi {

    /**
     * @return [Call]<[kotlin.collections.List<kotlin.String>]>
     */
    @POST("api/v1/parking/add-vehicle/")
    fun addVehicle(@Header("Authorization") authorization: kotlin.String?, @Body addVehicleRequest: AddVehicleRequest): Call<kotlin.collections.List<kotlin.String>>

    /**
     * @return [Call]<[kotlin.collections.List<kotlin.String>]>
     */
    @POST("api/v1/parking/delete-vehicle/")
    fun deleteVehicle(@Header("Authorization") authorization: kotlin.String?, @Body deleteVehicleRequest: DeleteVehicleRequest): Call<kotlin.collections.List<kotlin.String>>

    /**
     * @param carplate Car plate numbers
     * @return [Call]<[kotlin.collections.List<CarInfo>]>
     */
    @GET("api/v1/parking/find-my-car/")
    fun findMyCar(@Query("carplate") carplate: kotlin.collections.List<kotlin.String>): Call<kotlin.collections.List<CarInfo>>

    /**
     * @return [Call]<[GetAvailabilityResponse]>
     */
    @GET("api/v1/parking/get-availability/")
    fun getAvailability(): Call<GetAvailabilityResponse>

    /**
     * @param url Parking Image URL
     * @return [Call]<[kotlin.ByteArray]>
     */
    @GET("api/v1/parking/get-image/")
    fun getImage(@Query("url") url: kotlin.String): Call<kotlin.ByteArray>

    /**
     * @return [Call]<[kotlin.collections.List<kotlin.String>]>
     */
    @GET("api/v1/parking/get-vehicles/")
    fun getVehicles(@Header("Authorization") authorization: kotlin.String?): Call<kotlin.collections.List<kotlin.String>>

}
