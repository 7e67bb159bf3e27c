/*
 * Cancels the shopper's valet ticket through the CMS valet API and reports the result through a
 * caller-supplied Outcome callback. request needs both an access token and a shopper id from
 * DataRepository and builds a TicketCancelPickupRequest from them, then enqueues a Retrofit call.
 * On success the ticket in the response becomes CMSManager.apiData.activeTicket and is persisted
 * before Success is signalled. HTTP errors and transport failures are logged through
 * SnapshotManager with the request object as context, then reported as Failure.
 */
package com.norlelio.mall.trx.manager_cms.valet

import com.melviren.trx.apis.ValetApi
import com.melviren.trx.models.GenericAPIException
import com.melviren.trx.models.TicketCancelPickupRequest
import com.melviren.trx.models.TicketCancelResponse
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

object CMSCancelTicketAPI {

    /**
     * The object's simple class name, used as the tag for every SnapshotManager.logError call in
     * this object.
     */
    private val apiName = this::class.java.simpleName
    /**
     * If either the access token or the shopper id is missing, this returns without a network call
     * and outcome is never invoked.
     */
    fun request(outcome: (Outcome) -> Unit) {

        //  Check request parameters:
        val accessToken = DataRepository.accessToken.value ?: return
        val shopperId = DataRepository.shopperId.value ?: return

        // Kept in a variable because the same request object is both sent and later logged as
        // context on every error path.
        val valetRequest = TicketCancelPickupRequest(
            token = accessToken,
            memberId = shopperId
        )

        val call = CMSManager.client.createService(ValetApi::class.java).cancelTicket(
            ticketCancelPickupRequest = valetRequest
        )

        call.enqueue(object : Callback<TicketCancelResponse> {
            @OptIn(ExperimentalStdlibApi::class)
            override fun onResponse(
                call: Call<TicketCancelResponse>,
                response: Response<TicketCancelResponse>
            ) {
                if (response.isSuccessful) {
                    // The stored ticket is whatever the response carries; a missing body or
                    // missing ticket sets activeTicket to null.
                    CMSManager.apiData.activeTicket = response.body()?.ticket
                    // Saves apiData before notifying the caller, so the stored ticket state is
                    // already persisted when Success arrives.
                    CMSManager.saveData()
                    return outcome(Outcome.Success())
                } else {

                    val code = response.code()
                    val method = response.raw().request.method
                    val url = response.raw().request.url.toString()
                    val errorBody = response.errorBody()

                    // Each branch produces a GenericError; when there is no error body nothing is
                    // logged for this response.
                    val error = if (errorBody == null) {
                        CMSManager.GenericError(
                            "Error",
                            "Unknown error: missing ErrorResponse.",
                            "__MISSING_ERROR_RESPONSE"
                        )
                    } else {
                        // The body stream can only be consumed once, so its text is captured here
                        // for both the log and the JSON parse.
                        val errorString = response.errorBody()?.string()
                        try {
                            // Logs each non-null error body first, using the request's string form
                            // as context.
                            SnapshotManager.logError(
                                apiName,
                                "$method $url",
                                valetRequest.toString(),
                                code.toString(),
                                errorString.toString(),
                                DataRepository.accessToken.value ?: "",
                                DataRepository.pushToken.value ?: ""
                            )
                            // Status 500 and above uses the HTTP status text, e.g. 502 "Bad
                            // Gateway" gives detail "[502] Bad Gateway", ignoring any body.
                            if (response.code() >= 500) {
                                CMSManager.GenericError(
                                    "Server Error",
                                    "[$code] ${response.message()}",
                                    "__MISSING_ERROR_RESPONSE"
                                )
                            } else if (errorString.isNullOrEmpty()) {
                                // Below 500 with an empty body, only the code is shown, e.g. 409
                                // gives detail "[409]".
                                CMSManager.GenericError(
                                    "Error",
                                    "[$code]",
                                    "__MISSING_ERROR_RESPONSE"
                                )
                            } else {
                                // Tries to read the body as a GenericAPIException so the server's
                                // own title, detail and code can be shown.
                                val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                                val jsonAdapter = moshi.adapter<GenericAPIException>()
                                val apiError = jsonAdapter.fromJson(errorString)
                                // A body of the JSON literal null parses to null; the raw text is
                                // then used as the detail.
                                if (apiError == null) {
                                    CMSManager.GenericError(
                                        "Error",
                                        errorString,
                                        "__MISSING_ERROR_RESPONSE"
                                    )
                                } else {
                                    CMSManager.GenericError(
                                        apiError.title,
                                        apiError.detail,
                                        apiError.errorCode
                                    )
                                }
                            }
                        } catch (e: Throwable) {
                            // A parse failure or other throw in the block above lands here; the
                            // same fields are logged again and the error falls back to the
                            // server-error wording, whatever the status.
                            SnapshotManager.logError(
                                apiName,
                                "$method $url",
                                valetRequest.toString(),
                                code.toString(),
                                errorString.toString(),
                                DataRepository.accessToken.value ?: "",
                                DataRepository.pushToken.value ?: ""
                            )
                            CMSManager.GenericError(
                                "Server Error",
                                "[$code] ${response.message()}",
                                "__MISSING_ERROR_RESPONSE"
                            )
                        }
                    }

                    // The caller receives only title and detail; errorCode is not passed on.
                    return outcome(
                        Outcome.Failure(
                            error.errorTitle,
                            error.errorDetail
                        )
                    )
                }
            }

            // Runs when the call produced no HTTP response, such as a network failure or
            // cancellation, so "-" stands in the status field of the log.
            override fun onFailure(call: Call<TicketCancelResponse>, t: Throwable) {
                // Falls back to toString when the exception has no localized message.
                val error = t.localizedMessage ?: t.toString()

                SnapshotManager.logError(
                    apiName,
                    "${call.request().method} ${call.request().url}",
                    valetRequest.toString(),
                    "-",
                    error,
                    DataRepository.accessToken.value ?: "",
                    DataRepository.pushToken.value ?: ""
                )

                return outcome(
                    Outcome.Failure(
                        "Error",
                        error
                    )
                )
            }
        })
    }
}
