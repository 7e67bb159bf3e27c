/*
 * Fetches carpark availability asynchronously and reports the result through one callback. request
 * builds a ParkingApi service from CMSManager.client and enqueues the call. On a 2xx response it
 * writes the zones and special zones into the shared CMSManager.apiData and persists them with
 * CMSManager.saveData before reporting Success. A non-2xx response is reduced to a
 * CMSManager.GenericError whose title and detail become a Failure. A transport error in onFailure
 * also becomes a Failure, and both error paths are logged through SnapshotManager.
 */
package com.norlelio.mall.trx.manager_cms.parking

import com.melviren.trx.apis.ParkingApi
import com.melviren.trx.models.GenericAPIException
import com.melviren.trx.models.GetAvailabilityResponse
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

object CMSGetCarparkAvailabilityAPI {

    /**
     * Tag passed as the first argument of every SnapshotManager.logError call, taken from the
     * object's runtime class name.
     */
    private val apiName = javaClass.simpleName

    /**
     * Returns at once, and outcome is invoked later from the enqueued callback rather than before
     * request returns.
     */
    fun request(outcome: (Outcome)->Unit) {
        val client = CMSManager.client.createService(ParkingApi::class.java)
        client.getAvailability().enqueue(object: Callback<GetAvailabilityResponse> {
            @OptIn(ExperimentalStdlibApi::class)
            override fun onResponse(call: Call<GetAvailabilityResponse>, response: Response<GetAvailabilityResponse>) {
                if (response.isSuccessful) {
                    // Both fields come from the same nullable body, so a successful response with
                    // no body stores null in each and saveData still runs.
                    CMSManager.apiData.zonesAvailability = response?.body()?.zones
                    CMSManager.apiData.specialZonesAvailability = response?.body()?.specials
                    CMSManager.saveData()

                    outcome.invoke(Outcome.Success())
                } else {
                    // try to extract response error
                    try {
                        // Kept as text because it is both logged and embedded in the error detail,
                        // as in "[503] ...".
                        val statusCode = response.code().toString()

                        val method = response.raw().request.method
                        val endpointURL = response.raw().request.url.toString()
                        // A null error body skips logging entirely and yields the fixed
                        // missing-response error.
                        val body = response.errorBody()

                        val genericError = if (body == null) {
                            // no error body from server
                            CMSManager.GenericError("Error", "Unknown error: missing ErrorResponse.", "__MISSING_ERROR_RESPONSE")
                        } else {
                            // string() reads the body stream, so the text is captured once here
                            // and reused for logging, the empty check and JSON decoding.
                            val errorBody = response.errorBody()?.string()
                            try {
                                // No request body is recorded for this call, so the literal string
                                // "null" is logged in its place, along with the current access and
                                // push tokens or empty strings when they are unset.
                                SnapshotManager.logError(
                                    apiName,
                                    method + " " + endpointURL,
                                    "null",
                                    statusCode,
                                    errorBody.toString(),
                                    DataRepository.accessToken.value ?: "",
                                    DataRepository.pushToken.value ?: ""
                                )

                                // Status takes precedence over the body: any 5xx ignores the body
                                // and uses the HTTP reason phrase, so a 502 with reason "Bad
                                // Gateway" yields the detail "[502] Bad Gateway".
                                if (response.code() >= 500) {
                                    // there is a server error
                                    CMSManager.GenericError("Server Error", "[" + statusCode + "] " + response.message(), "__MISSING_ERROR_RESPONSE")
                                } else if (errorBody.isNullOrEmpty()) {
                                    // empty error body
                                    CMSManager.GenericError("Error", "[" + statusCode + "]", "__MISSING_ERROR_RESPONSE")
                                } else {
                                    // expecting to decode json from server
                                    val errMoshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                                    // The reified adapter<T>() extension is why onResponse opts in
                                    // to ExperimentalStdlibApi.
                                    val errorAdapter = errMoshi.adapter<GenericAPIException>()
                                    // Malformed JSON throws here and is handled by the catch
                                    // below, not by the null check.
                                    val error = errorAdapter.fromJson(errorBody)

                                    if (error == null) {
                                        // not able to extract error object for some reason
                                        CMSManager.GenericError("Error", errorBody, "__MISSING_ERROR_RESPONSE")
                                    } else {
                                        // The server-supplied title, detail and code replace the
                                        // fixed fallback values.
                                        CMSManager.GenericError(error.title, error.detail, error.errorCode)
                                    }
                                }
                            } catch (ign: Throwable) {
                                // Reached when logging, decoding or building the error throws. The
                                // same details are logged again and the result falls back to
                                // "Server Error" whatever the status, so a 400 with unparseable
                                // JSON reports "[400] " plus the reason phrase.
                                SnapshotManager.logError(
                                    apiName,
                                    method + " " + endpointURL,
                                    "null",
                                    statusCode,
                                    errorBody.toString(),
                                    DataRepository.accessToken.value ?: "",
                                    DataRepository.pushToken.value ?: ""
                                )
                                CMSManager.GenericError("Server Error", "[" + statusCode + "] " + response.message(), "__MISSING_ERROR_RESPONSE")
                            }
                        }

                        // Only the title and detail reach the caller, so errorCode is dropped
                        // here.
                        outcome.invoke(Outcome.Failure(genericError.errorTitle, genericError.errorDetail))
                    } catch (e: Exception) {
                        // Catches failures in reading the raw request or the error body, and
                        // reports the status code in the title, as in "Error 404".
                        outcome.invoke(Outcome.Failure("Error " + response.code().toString(), e.localizedMessage ?: e.toString()))
                    }
                }
            }
            // Called when no HTTP response was received, so there is no status code; "-" is logged
            // instead and the title is the generic "Error".
            override fun onFailure(call: Call<GetAvailabilityResponse>, t: Throwable) {
                val message = t.localizedMessage ?: t.toString()
                SnapshotManager.logError(
                    apiName,
                    call.request().method + " " + call.request().url.toString(),
                    "null",
                    "-",
                    message,
                    DataRepository.accessToken.value ?: "",
                    DataRepository.pushToken.value ?: ""
                )

                outcome.invoke(Outcome.Failure("Error", message))
            }
        })
    }

}
