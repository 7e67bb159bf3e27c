/*
 * Fetches the event list for the current member tier through the CMS EventApi and reports the
 * result through a single Outcome callback. request reads the tier from DataRepository.membership
 * and enqueues an asynchronous Retrofit call. On success the callback stores the body in
 * CMSManager.apiData.events and saves it with CMSManager.saveData, then reports Success. An HTTP
 * error or a transport failure becomes Outcome.Failure, and each of those paths logs through
 * SnapshotManager.logError with the request line, tier, status, body and the current tokens.
 */
package com.norlelio.mall.trx.manager_cms.event

import com.melviren.trx.apis.EventApi
import com.melviren.trx.models.Event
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

internal object CMSGetEventsAPI {

    /**
     * Class simple name, passed as the API label to every SnapshotManager.logError call below.
     */
    private val apiName = CMSGetEventsAPI::class.java.simpleName

    /**
     * Returns at once; outcome is called later from the Retrofit callback.
     */
    fun request(outcome: (Outcome) -> Unit) {
        // If membership or its enum is null, no request is made and outcome is never called.
        DataRepository.membership.value?.getMembershipEnum()?.let { memberTier ->
            CMSManager.client.createService(EventApi::class.java).getAllEvents(memberTier.value)
                .enqueue(object : Callback<List<Event>> {

                    override fun onResponse(call: Call<List<Event>>, response: Response<List<Event>>) {
                        if (response.isSuccessful) {
                            // body() can be null even on a 2xx, and that null is stored as it is,
                            // replacing the previous event list.
                            val events: List<Event>? = response.body()
                            CMSManager.apiData.events = events
                            // Saving happens before Success is reported, so the persisted data
                            // already holds the new events when the caller is told.
                            CMSManager.saveData()
                            outcome(Outcome.Success())
                        } else {
                            // The outer try catches exceptions the inner try does not cover, such
                            // as reading the error body, and reports them as "Error <code>" with
                            // the exception message.
                            try {
                                // The body is fetched again and read to text once, and that string
                                // is used for both logging and parsing. A null errorBody falls
                                // through to the elvis default below.
                                val genericError: CMSManager.GenericError = response.errorBody()?.let {
                                    val errorResponse = response.errorBody()?.string()
                                    try {
                                        SnapshotManager.logError(
                                            apiName,
                                            "${response.raw().request.method} ${response.raw().request.url}",
                                            "memberTier: ${memberTier.value}",
                                            "${response.code()}",
                                            "$errorResponse",
                                            DataRepository.accessToken.value ?: "",
                                            DataRepository.pushToken.value ?: ""
                                        )
                                        // check error code and process it
                                        if (response.code() >= 500) {
                                            // Any 5xx ignores the body, so 503 with message
                                            // "Service Unavailable" gives the detail "[503]
                                            // Service Unavailable".
                                            CMSManager.GenericError(
                                                "Server Error",
                                                "[${response.code()}] ${response.message()}",
                                                "__MISSING_ERROR_RESPONSE"
                                            )
                                        } else {
                                            // A code below 500 with no body text reports only the
                                            // status, for example "[404]".
                                            if (errorResponse.isNullOrEmpty()) {
                                                CMSManager.GenericError(
                                                    "Error",
                                                    "[${response.code()}]",
                                                    "__MISSING_ERROR_RESPONSE"
                                                )
                                            } else {
                                                // A new Moshi instance is built for each error, and
                                                // KotlinJsonAdapterFactory maps the JSON into
                                                // GenericAPIException by reflection.
                                                val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                                                val json = moshi.adapter<GenericAPIException>().fromJson(errorResponse)
                                                // fromJson returns null for a JSON null literal, and
                                                // in that case the raw body text becomes the detail.
                                                if (json == null) {
                                                    CMSManager.GenericError("Error", errorResponse, "__MISSING_ERROR_RESPONSE")
                                                } else {
                                                    CMSManager.GenericError(json.title, json.detail, json.errorCode)
                                                }
                                            }
                                        }
                                    } catch (e: Exception) {
                                        // moshi might fail
                                        SnapshotManager.logError(
                                            apiName,
                                            "${response.raw().request.method} ${response.raw().request.url}",
                                            "memberTier: ${memberTier.value}",
                                            "${response.code()}",
                                            "$errorResponse",
                                            DataRepository.accessToken.value ?: "",
                                            DataRepository.pushToken.value ?: ""
                                        )
                                        // Malformed JSON or a throwing logger ends up here; the
                                        // call is logged again and reported as a server error
                                        // whatever the status.
                                        CMSManager.GenericError(
                                            errorTitle = "Server Error",
                                            errorDetail = "[${response.code()}] ${response.message()}",
                                            errorCode = "__MISSING_ERROR_RESPONSE"
                                        )
                                    }
                                } ?: CMSManager.GenericError(
                                    errorTitle = "Error",
                                    errorDetail = "Unknown error: missing ErrorResponse.",
                                    errorCode = "__MISSING_ERROR_RESPONSE"
                                )
                                // Only the title and detail reach the caller; errorCode is
                                // dropped.
                                outcome(Outcome.Failure(genericError.errorTitle, genericError.errorDetail))
                            } catch (e: Exception) {
                                // reading the error body might fail
                                outcome(Outcome.Failure("Error ${response.code()}", e.localizedMessage ?: e.toString()))
                            }
                        }
                    }

                    // No HTTP response was received, so "-" takes the status slot in the log.
                    override fun onFailure(call: Call<List<Event>>, t: Throwable) {
                        SnapshotManager.logError(
                            apiName,
                            "${call.request().method} ${call.request().url}",
                            "memberTier: ${memberTier.value}",
                            "-",
                            t.localizedMessage ?: t.toString(),
                            DataRepository.accessToken.value ?: "",
                            DataRepository.pushToken.value ?: ""
                        )
                        // Falls back to toString() when the throwable has no localized message.
                        outcome(Outcome.Failure("Error", t.localizedMessage ?: t.toString()))
                    }
                })
        }
    }
}
