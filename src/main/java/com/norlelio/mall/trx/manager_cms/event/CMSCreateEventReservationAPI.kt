/*
 * Books a reservation for one event slot and reports the result through the outcome callback.
 * request reads the member's identity, tier and tokens from DataRepository, sends them as a
 * CreateEventReservationRequest through EventApi, and handles the reply asynchronously. On success
 * the returned reservation is appended to the cached reservation list, stored on
 * CMSManager.apiData and persisted with saveData before the callback runs. On an HTTP error or a
 * transport failure, the call is logged through SnapshotManager and the callback receives a
 * Failure with a null reservation.
 */
package com.norlelio.mall.trx.manager_cms.event

import com.melviren.trx.apis.EventApi
import com.melviren.trx.models.CreateEventReservationRequest
import com.melviren.trx.models.EventReservation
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

object CMSCreateEventReservationAPI {
    /**
     * Label passed as the first argument of every SnapshotManager.logError call in this object.
     */
    private val apiName = this::class.java.simpleName

    /**
     * The opt-in covers the reified moshi.adapter<T>() extension used when parsing error bodies.
     * Once the request is sent, outcome is invoked exactly once, and it carries a reservation only
     * on Success.
     */
    @OptIn(ExperimentalStdlibApi::class)
    fun request(slotId: Int, numOfAdult: Int, numOfChildren: Int, outcome: ((Outcome, EventReservation?) -> Unit)) {
        // If the access token, shopper id, profile name or membership tier is missing, the method
        // returns before any request is made and outcome is never called; only the push token may
        // be null.
        val accessToken = DataRepository.accessToken.value ?: return
        val shopperId = DataRepository.shopperId.value ?: return
        val customerName = DataRepository.profile.value?.name ?: return
        val customerLevel = DataRepository.membership.value?.getMembershipEnum() ?: return
        val pushToken = DataRepository.pushToken.value

        val body = CreateEventReservationRequest(
            memberId = shopperId,
            memberName = customerName,
            memberTier = customerLevel,
            token = accessToken,
            eventSlot = slotId,
            adult = numOfAdult,
            children = numOfChildren,
            fcmToken = pushToken
        )
        val api = CMSManager.client.createService(EventApi::class.java)
            .createEventReservation(body)
        api.enqueue(object : Callback<EventReservation> {
            override fun onResponse(call: Call<EventReservation>, response: Response<EventReservation>) {
                if (response.isSuccessful) {
                    // Rebuilds the cache from the cached map's values and appends the new
                    // reservation; if no map is cached yet, reservations is null, nothing is added
                    // and null is what gets stored.
                    val reservations = DataRepository.eventReservations.value?.values?.toMutableList()
                    response.body()?.let { reservations?.add(it) }
                    CMSManager.apiData.eventReservations = reservations
                    CMSManager.saveData()
                    outcome.invoke(Outcome.Success(), response.body())
                } else {
                    // The run block yields a GenericError through labelled returns, and the first
                    // matching case wins: missing error body, status 500 or above, empty body
                    // text, a body that parses to null, and otherwise the parsed title, detail and
                    // errorCode.
                    val error = run {
                        val errorBody = response.errorBody() ?: return@run CMSManager.GenericError(
                            errorTitle = "Error",
                            errorDetail = "Unknown error: missing ErrorResponse.",
                            errorCode = "__MISSING_ERROR_RESPONSE"
                        )
                        // The error body is read into a string once, because an OkHttp response
                        // body can only be consumed a single time; that string is reused for
                        // logging and parsing.
                        val errorBodyStr = response.errorBody()?.string()
                        try {
                            SnapshotManager.logError(
                                apiName,
                                "${response.raw().request.method} ${response.raw().request.url}",
                                body.toString(),
                                response.code().toString(),
                                errorBodyStr.toString(),
                                DataRepository.accessToken.value ?: "",
                                DataRepository.pushToken.value ?: "",
                            )
                            // Server errors skip body parsing, so a 503 with message "Service
                            // Unavailable" yields the detail "[503] Service Unavailable".
                            if (response.code() >= 500) {
                                return@run CMSManager.GenericError(
                                    errorTitle = "Server Error",
                                    errorDetail = "[${response.code()}] ${response.message()}",
                                    errorCode = "__MISSING_ERROR_RESPONSE"
                                )
                            }
                            // A client error with an empty body yields only the bracketed code,
                            // for example "[404]".
                            if (errorBodyStr.isNullOrEmpty()) return@run CMSManager.GenericError(
                                errorTitle = "Error",
                                errorDetail = "[${response.code()}]",
                                errorCode = "__MISSING_ERROR_RESPONSE"
                            )
                            val moshi = Moshi.Builder()
                                .add(KotlinJsonAdapterFactory())
                                .build()
                            val jsonAdapter = moshi.adapter<GenericAPIException>()
                            // fromJson returns null when the body is the JSON literal null; the
                            // raw body text then becomes the detail.
                            val apiException = jsonAdapter.fromJson(errorBodyStr) ?: return@run CMSManager.GenericError(
                                errorTitle = "Error",
                                errorDetail = errorBodyStr,
                                errorCode = "__MISSING_ERROR_RESPONSE"
                            )
                            return@run CMSManager.GenericError(apiException.title, apiException.detail, apiException.errorCode)
                        } catch (t: Throwable) {
                            // Reached when anything in the try throws, for example when Moshi
                            // rejects malformed JSON; the call is logged again and reported as a
                            // Server Error built from the status code and message.
                            SnapshotManager.logError(
                                apiName,
                                "${response.raw().request.method} ${response.raw().request.url}",
                                body.toString(),
                                response.code().toString(),
                                errorBodyStr.toString(),
                                DataRepository.accessToken.value ?: "",
                                DataRepository.pushToken.value ?: "",
                            )
                            return@run CMSManager.GenericError(
                                errorTitle = "Server Error",
                                errorDetail = "[${response.code()}] ${response.message()}",
                                errorCode = "__MISSING_ERROR_RESPONSE"
                            )
                        }
                    }
                    // Only the title and detail reach the caller; the errorCode is dropped here.
                    outcome.invoke(Outcome.Failure(error.errorTitle, error.errorDetail), null)
                }
            }

            override fun onFailure(call: Call<EventReservation>, t: Throwable) {
                // A transport-level failure has no HTTP response, so the status field is logged as
                // "-"; the detail falls back to toString when the throwable has no localized
                // message.
                val detail = t.localizedMessage ?: t.toString()
                SnapshotManager.logError(
                    apiName,
                    "${call.request().method} ${call.request().url}",
                    body.toString(),
                    "-",
                    detail,
                    DataRepository.accessToken.value ?: "",
                    DataRepository.pushToken.value ?: "",
                )
                outcome.invoke(Outcome.Failure("Error", detail), null)
            }
        })
    }

}
