/*
 * Asks the parking service to delete one vehicle number for the signed-in member and reports the
 * result through a callback. The request runs asynchronously through a ParkingApi service built
 * from CMSManager's client. On success the returned list replaces
 * CMSManager.apiData.vehicleNumbers and is persisted before the callback fires. Error responses
 * are logged with SnapshotManager and mapped to a CMSManager.GenericError whose title and detail
 * become an Outcome.Failure, while transport failures take a shorter path of their own.
 */
package com.norlelio.mall.trx.manager_cms.parking

import com.melviren.trx.apis.ParkingApi
import com.melviren.trx.models.DeleteVehicleRequest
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

object CMSDeleteVehicleAPI {

    /**
     * Class simple name, used as the source label on the SnapshotManager log entries written by
     * this object.
     */
    private val apiName = this.javaClass.simpleName

    fun request(
        vehicleNumber:String,
        outcome:(Outcome) -> Unit
    ) {

        // Without an access token the function returns before any request is sent, and outcome is
        // never invoked, so a caller waiting on it gets no reply.
        val tokenStr = DataRepository.accessToken.value ?: return

        CMSManager.client.createService(ParkingApi::class.java)
            .deleteVehicle(
                tokenStr,
                DeleteVehicleRequest(vehicleNumber)
            )
            .enqueue(object : Callback<List<String>> {
                // The body arrives as the list of the member's remaining vehicle numbers.
                @OptIn(ExperimentalStdlibApi::class)
                override fun onResponse(call:Call<List<String>>, response:Response<List<String>>) {

                    if (response.isSuccessful) {
                        // The body can be null on a 2xx reply such as 204, and the stored list
                        // then becomes null. Storing and saving come before outcome so the caller
                        // already sees the updated, persisted list.
                        CMSManager.apiData.vehicleNumbers = response.body()
                        CMSManager.saveData()
                        outcome(Outcome.Success())
                    } else {
                        val requestStr = "token: ***, vehicleNumber: ${DeleteVehicleRequest(vehicleNumber)}"
                        val code = response.code()
                        val method = response.raw().request.method
                        val url = response.raw().request.url.toString()
                        val body = response.errorBody()
                        // Each branch below yields a GenericError; none of them throws out of this
                        // expression except a failure while reading the body text.
                        val errorObj = if (body == null) {
                            CMSManager.GenericError(
                                "Error",
                                "Unknown error: missing ErrorResponse.",
                                "__MISSING_ERROR_RESPONSE"
                            )
                        } else {
                            // The error body is read once here and the same text is reused for
                            // both the log entry and JSON parsing.
                            val errorString = response.errorBody()?.string()
                            try {
                                SnapshotManager.logError(
                                    apiName,
                                    "$method $url",
                                    requestStr,
                                    code.toString(),
                                    errorString.toString(),
                                    DataRepository.accessToken.value ?: "",
                                    DataRepository.pushToken.value ?: "",
                                )
                                // Any 5xx status wins over the body, so a 503 gives title "Server
                                // Error" and a detail of "[503] " followed by the HTTP status
                                // message, even when the body holds a parseable error.
                                if (response.code() >= 500) {
                                    CMSManager.GenericError(
                                        "Server Error",
                                        "[$code] ${response.message()}",
                                        "__MISSING_ERROR_RESPONSE"
                                    )
                                } else if (errorString.isNullOrEmpty()) {
                                    // A 4xx with an empty body, say 404, gives the detail "[404]".
                                    CMSManager.GenericError("Error", "[$code]", "__MISSING_ERROR_RESPONSE")
                                } else {
                                    // A new Moshi instance is built for every error response; the
                                    // reflective Kotlin adapter maps the JSON onto
                                    // GenericAPIException's title, detail and errorCode.
                                    val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                                    val jsonAdapter = moshi.adapter<GenericAPIException>()
                                    // fromJson returns null only for a JSON null literal and
                                    // throws on malformed or mismatched JSON, which sends control
                                    // to the catch below.
                                    val apiError = jsonAdapter.fromJson(errorString)
                                    if (apiError == null) {
                                        // The body was a JSON null, so its raw text is shown as
                                        // the detail.
                                        CMSManager.GenericError("Error", errorString, "__MISSING_ERROR_RESPONSE")
                                    } else {
                                        CMSManager.GenericError(apiError.title, apiError.detail, apiError.errorCode)
                                    }
                                }
                            } catch (e:Throwable) {
                                // Reached when logging or parsing throws; a second log entry is
                                // written, and the caller gets the server-error text whatever the
                                // status, e.g. "[400] Bad Request".
                                SnapshotManager.logError(
                                    apiName,
                                    "$method $url",
                                    requestStr,
                                    code.toString(),
                                    errorString.toString(),
                                    DataRepository.accessToken.value ?: "",
                                    DataRepository.pushToken.value ?: "",
                                )
                                CMSManager.GenericError(
                                    "Server Error",
                                    "[$code] ${response.message()}",
                                    "__MISSING_ERROR_RESPONSE"
                                )
                            }
                        }
                        // Only the title and detail reach the caller; the GenericError's error
                        // code is not passed on.
                        outcome(Outcome.Failure(errorObj.errorTitle, errorObj.errorDetail))
                    }

                }

                // Called when no HTTP response was obtained, such as a network error or
                // cancellation; the log entry uses "-" where a status code would go.
                override fun onFailure(call:Call<List<String>>, t:Throwable) {

                    val requestStr = "token: ***, vehicleNumber: ${DeleteVehicleRequest(vehicleNumber)}"
                    // localizedMessage is null for an exception built without a message, so
                    // toString serves as the fallback text.
                    val errorMessage = t.localizedMessage ?: t.toString()
                    SnapshotManager.logError(
                        apiName,
                        "${call.request().method} ${call.request().url}",
                        requestStr,
                        "-",
                        errorMessage,
                        DataRepository.accessToken.value ?: "",
                        DataRepository.pushToken.value ?: "",
                    )
                    outcome(Outcome.Failure("Error", errorMessage))

                }
            })

    }

}
