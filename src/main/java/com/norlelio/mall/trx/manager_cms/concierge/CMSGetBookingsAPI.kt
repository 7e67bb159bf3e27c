/*
 * Fetches every booking of the current shopper, caches them in CMSManager.apiData and reports
 * success or failure through a callback. request needs only the shopper id from DataRepository and
 * enqueues getAllBookings on a ConciergeApi service, so it returns before the reply. On success
 * the bookings are stored and CMSManager.saveData is called before outcome runs; failed replies
 * and transport errors are logged through SnapshotManager.logError and turned into
 * Outcome.Failure.
 */
package com.norlelio.mall.trx.manager_cms.concierge

import com.melviren.trx.apis.ConciergeApi
import com.melviren.trx.models.Booking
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

object CMSGetBookingsAPI {

    /**
     * Simple class name of this object, used as the log tag.
     */
    val apiName = this::class.java.simpleName

    fun request(outcome: ((outcome: Outcome) -> Unit)) {
        // Without a shopper id nothing is requested and outcome is never called.
        val shopperId = DataRepository.shopperId.value ?: return

        // request client
        val client = CMSManager.client
        client.createService(ConciergeApi::class.java)
            .getAllBookings(shopperId)
            .enqueue(object : Callback<List<Booking>> {

                @OptIn(ExperimentalStdlibApi::class)
                override fun onResponse(
                    call: Call<List<Booking>>,
                    response: Response<List<Booking>>
                ) {

                    // respond
                    if (response.isSuccessful) {
                        // respond to success
                        CMSManager.apiData.bookings = response.body()
                        // The list is stored before outcome runs, so a success listener reading
                        // CMSManager.apiData.bookings sees the new data; a missing body stores
                        // null, replacing any earlier list.
                        CMSManager.saveData()

                        // outcome
                        outcome(Outcome.Success())
                    } else {
                        // access to all keys
                        val tag = apiName
                        val callMethod = response.raw().request.method
                        val callURL = response.raw().request.url.toString()
                        // Only the shopper id is logged as request detail, because getAllBookings
                        // sends nothing else.
                        val debugInfo = "shopperId: $shopperId"
                        val errorCode = response.code()
                        val errorBody = response.errorBody()

                        // craft outcome
                        val e = if (errorBody == null) {
                            CMSManager.GenericError("Error", "Unknown error: missing ErrorResponse.",
                                "__MISSING_ERROR_RESPONSE")
                        } else {
                            // The error body is read once into a string and reused for both
                            // logging and parsing.
                            val errorContent = response.errorBody()?.string()
                            try {
                                // register error to be sent out later
                                SnapshotManager.logError(tag, "$callMethod $callURL", debugInfo,
                                    errorCode.toString(), errorContent.toString(),
                                    DataRepository.accessToken.value ?: "",
                                    DataRepository.pushToken.value ?: "")

                                // Codes of 500 and above skip parsing; the detail becomes the code
                                // plus the HTTP message, e.g. "[500] Internal Server Error".
                                if (response.code() >= 500) {
                                    CMSManager.GenericError("Server Error",
                                        "[$errorCode] ${response.message()}", "__MISSING_ERROR_RESPONSE")
                                } else if (errorContent.isNullOrEmpty()) {
                                    CMSManager.GenericError("Error", "[$errorCode]",
                                        "__MISSING_ERROR_RESPONSE")
                                } else {
                                    // parse the server's error description
                                    val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                                    val jsonAdapter = moshi.adapter<GenericAPIException>()
                                    // Malformed JSON makes fromJson throw, which falls to the
                                    // catch; only a JSON null value yields the null handled below.
                                    val apiError = jsonAdapter.fromJson(errorContent)
                                    if (apiError == null) {
                                        CMSManager.GenericError("Error", errorContent,
                                            "__MISSING_ERROR_RESPONSE")
                                    } else {
                                        // The failure shows the server's title and detail; its
                                        // errorCode goes no further than this GenericError.
                                        CMSManager.GenericError(apiError.title, apiError.detail,
                                            apiError.errorCode)
                                    }
                                }
                            } catch (ex: Throwable) {
                                // Runs when logging or parsing throws; after a parse failure the
                                // same record is logged twice, then a generic server error is
                                // reported.
                                SnapshotManager.logError(tag, "$callMethod $callURL", debugInfo,
                                    errorCode.toString(), errorContent.toString(),
                                    DataRepository.accessToken.value ?: "",
                                    DataRepository.pushToken.value ?: "")
                                CMSManager.GenericError("Server Error",
                                    "[$errorCode] ${response.message()}", "__MISSING_ERROR_RESPONSE")
                            }
                        }

                        // respond to outcome
                        outcome(Outcome.Failure(e.errorTitle, e.errorDetail))

                    }
                }

                // Transport failures with no HTTP reply, such as lost connectivity or
                // cancellation, are logged with "-" as the code and reported with the exception's
                // message, or its toString when that message is null.
                override fun onFailure(call: Call<List<Booking>>, t: Throwable) {
                    // access to all keys
                    val tag = apiName
                    val userMessage = t.localizedMessage ?: t.toString()
                    val callMethod = call.request().method
                    val callURL = call.request().url.toString()
                    val errorCode = "-"
                    val errorContent = userMessage

                    // register error to be sent out later
                    val errorRequest = "$callMethod $callURL"
                    val errorResponse = errorContent
                    val debugInfo = "shopperId: $shopperId"
                    SnapshotManager.logError(tag, errorRequest, debugInfo, errorCode, errorResponse,
                        DataRepository.accessToken.value ?: "",
                        DataRepository.pushToken.value ?: "")

                    // respond to outcome
                    outcome(Outcome.Failure("Error", userMessage))
                }
            })
    }
}
