/*
 * Sends a vehicle number to the CMS ParkingApi with the stored access token and reports the result
 * through one Outcome callback. On a 2xx, the returned list of vehicle numbers replaces
 * CMSManager.apiData.vehicleNumbers and is saved with CMSManager.saveData before Success is
 * reported. On an HTTP error, the body is turned into a CMSManager.GenericError whose title and
 * detail become Outcome.Failure. A transport failure becomes Failure directly, and every error
 * path logs the request line, a parameter summary, the status and the body through
 * SnapshotManager.logError.
 */
package com.norlelio.mall.trx.manager_cms.parking

import com.melviren.trx.apis.ParkingApi
import com.melviren.trx.models.AddVehicleRequest
import com.melviren.trx.models.GenericAPIException
import com.norlelio.mall.trx.manager_cms.CMSManager
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.services.DataRepository
import com.norlelio.snapshot.SnapshotManager
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapter
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal object CMSAddVehicleAPI {

    /**
     * Class simple name, used as the API label in each log call.
     */
    private val apiName = CMSAddVehicleAPI::class.java.simpleName

    /**
     * Returns at once; outcome fires later from the Retrofit callback.
     */
    fun request(vehicleNumber: String, outcome: (Outcome) -> Unit) {
        // Without an access token, nothing is sent and outcome is never called.
        DataRepository.accessToken.value?.let { token ->
            CMSManager.client.createService(ParkingApi::class.java).addVehicle(token, AddVehicleRequest(vehicleNumber))
                .enqueue(object : Callback<List<String>> {

                    override fun onResponse(call: Call<List<String>>, response: Response<List<String>>) {
                        if (response.isSuccessful) {
                            // The response list, not the input number, is what gets stored; a null
                            // body stores null.
                            val vehicles: List<String>? = response.body()
                            CMSManager.apiData.vehicleNumbers = vehicles
                            // Saving happens before Success is reported, so a caller that reloads
                            // saved data sees the new list.
                            CMSManager.saveData()
                            outcome(Outcome.Success())
                        } else {
                            // The body is read to text once and reused for both the log and
                            // parsing. A null errorBody yields the "missing ErrorResponse" default
                            // after the elvis.
                            val genericError: CMSManager.GenericError = response.errorBody()?.let {
                                val errorResponse = response.errorBody()?.string()
                                try {
                                    SnapshotManager.logError(
                                        apiName,
                                        "${response.raw().request.method} ${response.raw().request.url}",
                                        "token: ***, vehicleNumber: ${AddVehicleRequest(vehicleNumber)}",
                                        "${response.code()}",
                                        "$errorResponse",
                                        DataRepository.accessToken.value ?: "",
                                        DataRepository.pushToken.value ?: ""
                                    )
                                    // check error code and process it
                                    if (response.code() >= 500) {
                                        // Any status of 500 or above uses the HTTP reason phrase,
                                        // so 500 gives "[500] Internal Server Error".
                                        CMSManager.GenericError("Server Error", "[${response.code()}] ${response.message()}", "__MISSING_ERROR_RESPONSE")
                                    } else {
                                        // A status below 500 with empty or null body text gives
                                        // just the code as the detail, for example "[409]".
                                        if (errorResponse.isNullOrEmpty()) {
                                            CMSManager.GenericError("Error", "[${response.code()}]", "__MISSING_ERROR_RESPONSE")
                                        } else {
                                            // Moshi with reflection-based Kotlin adapters is
                                            // rebuilt for each error to decode
                                            // GenericAPIException.
                                            val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                                            val json = moshi.adapter<GenericAPIException>().fromJson(errorResponse)
                                            if (json == null) {
                                                // A JSON null decodes to null, so the raw text is
                                                // shown as the detail instead.
                                                CMSManager.GenericError("Error", errorResponse, "__MISSING_ERROR_RESPONSE")
                                            } else {
                                                // The server's title, detail and code are passed
                                                // through unchanged.
                                                CMSManager.GenericError(json.title, json.detail, json.errorCode)
                                            }
                                        }
                                    }
                                } catch (e: Exception) {
                                    // moshi might fail
                                    SnapshotManager.logError(
                                        apiName,
                                        "${response.raw().request.method} ${response.raw().request.url}",
                                        "token: ***, vehicleNumber: ${AddVehicleRequest(vehicleNumber)}",
                                        "${response.code()}",
                                        "$errorResponse",
                                        DataRepository.accessToken.value ?: "",
                                        DataRepository.pushToken.value ?: ""
                                    )
                                    // Reached when parsing or logging throws; the call is logged a
                                    // second time and reported as a server error, even for 4xx
                                    // statuses.
                                    CMSManager.GenericError(
                                        "Server Error",
                                        "[${response.code()}] ${response.message()}",
                                        "__MISSING_ERROR_RESPONSE"
                                    )
                                }
                            } ?: CMSManager.GenericError("Error", "Unknown error: missing ErrorResponse.", "__MISSING_ERROR_RESPONSE")
                            // errorCode is not passed on, so the caller sees only the title and
                            // detail.
                            outcome(Outcome.Failure(genericError.errorTitle, genericError.errorDetail))
                        }
                    }

                    // Covers the case where no HTTP response arrived, so "-" fills the status
                    // field in the log.
                    override fun onFailure(call: Call<List<String>>, t: Throwable) {
                        SnapshotManager.logError(
                            apiName,
                            "${call.request().method} ${call.request().url}",
                            "token: ***, vehicleNumber: ${AddVehicleRequest(vehicleNumber)}",
                            "-",
                            t.localizedMessage ?: t.toString(),
                            DataRepository.accessToken.value ?: "",
                            DataRepository.pushToken.value ?: ""
                        )
                        // Falls back to toString() when localizedMessage is null.
                        outcome(Outcome.Failure("Error", t.localizedMessage ?: t.toString()))
                    }
                })
        }
    }
}
