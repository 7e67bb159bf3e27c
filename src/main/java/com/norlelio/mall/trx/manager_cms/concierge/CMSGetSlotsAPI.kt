/*
 * Fetches the bookable slots of one concierge service on a given day and passes them straight to
 * the caller without caching them. request formats the date with the pattern yyyy-MM-dd, enqueues
 * the ConciergeApi call and later calls outcome, either with Success and the response body or with
 * Failure and a null list. HTTP errors are logged through SnapshotManager and turned into a title
 * and a detail by the same rules the services request uses. Transport failures are logged with "-"
 * as their status.
 */
package com.norlelio.mall.trx.manager_cms.concierge

import com.melviren.trx.apis.ConciergeApi
import com.melviren.trx.models.GenericAPIException
import com.melviren.trx.models.Slot
import com.norlelio.common72.toString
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
import java.util.Date

object CMSGetSlotsAPI {
    /**
     * This is the log tag, holding the object's simple class name, CMSGetSlotsAPI.
     */
    private val apiName = this.javaClass.simpleName

    /**
     * The list argument of outcome is null on every failure, and it can also be null on success
     * when the response has no body.
     */
    fun request(serviceId: Int, date: Date, outcome: (Outcome, List<Slot>?) -> Unit) {
        CMSManager.client.createService(ConciergeApi::class.java)
            .getBookingSlots(serviceId, date.toString("yyyy-MM-dd"))
            .enqueue(object : Callback<List<Slot>?> {
                override fun onResponse(
                    call: Call<List<Slot>?>,
                    response: Response<List<Slot>?>
                ) {
                    if (response.isSuccessful) {
                        // Unlike the services list, the slots are not stored in CMSManager, so
                        // each caller must keep what it receives.
                        outcome(Outcome.Success(), response.body())
                    } else {
                        // The date is formatted with the same pattern as the query, so the logged
                        // parameters match what was sent.
                        val param = "serviceId: $serviceId, date: ${date.toString("yyyy-MM-dd")}"
                        val code = response.code()
                        val verb = response.raw().request.method
                        val url = response.raw().request.url.toString()
                        // Logs the failed call and turns the error body into a GenericError
                        val otherError = response.errorBody()?.let {
                            // The body is read into a string once here, because the stream cannot
                            // be read again for parsing.
                            val errorString = response.errorBody()?.string()
                            try {
                                SnapshotManager.logError(
                                    apiName, "$verb $url",
                                    param,
                                    code.toString(),
                                    errorString.toString(),
                                    DataRepository.accessToken.value ?: "",
                                    DataRepository.pushToken.value ?: ""
                                )
                                // A status of 500 or above uses the HTTP reason phrase and ignores
                                // the body, so a 502 gives a detail such as "[502] Bad Gateway".
                                if (response.code() >= 500) {
                                    CMSManager.GenericError(
                                        "Server Error", "[$code] ${response.message()}", "__MISSING_ERROR_RESPONSE"
                                    )
                                } else if (errorString.isNullOrEmpty()) {
                                    // A client error with an empty body carries only the code, for
                                    // example "[400]".
                                    CMSManager.GenericError("Error", "[$code]", "__MISSING_ERROR_RESPONSE")
                                } else {
                                    val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                                    val jsonAdapter = moshi.adapter<GenericAPIException>()
                                    // A body that is the JSON literal null yields null, and its
                                    // raw text is shown instead; JSON that cannot be parsed throws
                                    // into the catch.
                                    val apiException = jsonAdapter.fromJson(errorString)
                                    if (apiException == null) {
                                        CMSManager.GenericError("Error", errorString, "__MISSING_ERROR_RESPONSE")
                                    } else {
                                        CMSManager.GenericError(
                                            apiException.title, apiException.detail, apiException.errorCode
                                        )
                                    }
                                }
                            } catch (e: Throwable) {
                                // A parse exception logs the call again and turns any status into
                                // a server error built from the reason phrase.
                                SnapshotManager.logError(
                                    apiName, "$verb $url",
                                    param,
                                    code.toString(),
                                    errorString.toString(),
                                    DataRepository.accessToken.value ?: "",
                                    DataRepository.pushToken.value ?: ""
                                )
                                CMSManager.GenericError(
                                    "Server Error", "[$code] ${response.message()}", "__MISSING_ERROR_RESPONSE"
                                )
                            }
                        } ?: CMSManager.GenericError(
                            "Error", "Unknown error: missing ErrorResponse.", "__MISSING_ERROR_RESPONSE"
                        )
                        // If errorBody() was null, the Elvis fallback provides "Unknown error";
                        // the parsed errorCode is not passed on.
                        outcome(Outcome.Failure(otherError.errorTitle, otherError.errorDetail), null)
                    }
                }

                override fun onFailure(call: Call<List<Slot>?>, t: Throwable) {
                    // The message falls back to toString when the throwable has no localized
                    // message.
                    val message = t.localizedMessage ?: t.toString()
                    SnapshotManager.logError(
                        apiName, call.request().method + " " + call.request().url,
                        "serviceId: $serviceId, date: ${date.toString("yyyy-MM-dd")}",
                        "-",
                        message,
                        DataRepository.accessToken.value ?: "",
                        DataRepository.pushToken.value ?: ""
                    )
                    // With no response, the caller gets a Failure titled "Error" and no slots.
                    outcome(Outcome.Failure("Error", message), null)
                }
            })
    }
}
