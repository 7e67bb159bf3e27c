/*
 * Fetches the shopper's active valet ticket from the CMS service asynchronously and reports the
 * result through the outcome callback. On success the ticket, which may be null, is stored in
 * CMSManager.apiData and saved before the callback runs. On an HTTP error the error body becomes a
 * GenericError, and its title and detail go to the callback as a Failure with no ticket. Error
 * responses and network failures are logged through SnapshotManager with the request line, the
 * shopper id and the stored tokens.
 */
package com.norlelio.mall.trx.manager_cms.valet

import com.melviren.trx.apis.ValetApi
import com.melviren.trx.models.ActiveTicketResponse
import com.melviren.trx.models.GenericAPIException
import com.melviren.trx.models.Ticket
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

object CMSGetActiveTicketAPI {

    /**
     * The object's simple class name, used as the label on every logged error.
     */
    internal val apiName = this::class.simpleName.toString()

    //---------------------------------------------------- Request ---------------------------------------------------------------------

    fun request(outcome: (Outcome, Ticket?) -> Unit) {

        // With no shopper id stored, the method returns without sending a request and without ever
        // calling outcome.
        val shopperId = DataRepository.shopperId.value ?: return

        CMSManager.client.createService(ValetApi::class.java).getActiveTicket(shopperId).enqueue(object :
            Callback<ActiveTicketResponse?>
        {

            @OptIn(ExperimentalStdlibApi::class)
            override fun onResponse(call: Call<ActiveTicketResponse?>, response: Response<ActiveTicketResponse?>) {

                if (response.isSuccessful) {

                    // A success with no body, or with no ticket in it, gives null, and that null
                    // overwrites any stored ticket.
                    val activeTicket = response.body()?.ticket
                    CMSManager.apiData.activeTicket = activeTicket
                    CMSManager.saveData()

                    outcome(Outcome.Success(), activeTicket)

                } else {

                    val error = when {
                        response.errorBody() == null -> { CMSManager.GenericError("Error", "Unknown error: missing ErrorResponse.", "__MISSING_ERROR_RESPONSE") }
                        else -> {
                            // The error body is read once here and kept, so the same text can be
                            // both logged and parsed.
                            val errorString = response.errorBody()?.string()
                            // Any exception in logging or parsing, such as malformed JSON from
                            // Moshi, falls through to getOrElse, which logs again and reports a
                            // generic server error.
                            runCatching {
                                SnapshotManager.logError(apiName, "${response.raw().request.method} ${response.raw().request.url}", "shopperId: $shopperId", "${response.code()}", "$errorString", DataRepository.accessToken.value ?: "", DataRepository.pushToken.value ?: "")
                                // Codes of 500 and above skip parsing, so a 503 gives a detail of
                                // "[503] " followed by the response message.
                                if (response.code() >= 500) {
                                    CMSManager.GenericError("Server Error", "[${response.code()}] ${response.message()}", "__MISSING_ERROR_RESPONSE")
                                } else {
                                    when {
                                        errorString.isNullOrEmpty() -> {
                                            CMSManager.GenericError("Error", "[${response.code()}]", "__MISSING_ERROR_RESPONSE")
                                        }
                                        else -> {
                                            val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                                            val jsonAdapter = moshi.adapter<GenericAPIException>()
                                            when (val errorData = jsonAdapter.fromJson(errorString)) {
                                                // fromJson returns null when the body is the JSON
                                                // literal null, and the raw error text is then used
                                                // as the detail.
                                                null -> { CMSManager.GenericError("Error", errorString, "__MISSING_ERROR_RESPONSE") }
                                                else -> CMSManager.GenericError(errorData.title, errorData.detail, errorData.errorCode)
                                            }
                                        }
                                    }
                                }
                            }.getOrElse {
                                SnapshotManager.logError(apiName, "${response.raw().request.method} ${response.raw().request.url}", "shopperId: $shopperId", "${response.code()}", "$errorString", DataRepository.accessToken.value ?: "", DataRepository.pushToken.value ?: "")
                                CMSManager.GenericError("Server Error", "[${response.code()}] ${response.message()}", "__MISSING_ERROR_RESPONSE")
                            }
                        }
                    }

                    // Only the title and detail reach the caller, and the parsed error code is
                    // dropped.
                    outcome(Outcome.Failure(error.errorTitle, error.errorDetail), null)

                }

            }

            override fun onFailure(call: Call<ActiveTicketResponse?>, t: Throwable) {
                // Transport failures have no HTTP status, so the code is logged as "-".
                val errorDetail = t.localizedMessage ?: t.toString()
                SnapshotManager.logError(apiName, "${call.request().method} ${call.request().url}", "shopperId: $shopperId", "-", "$errorDetail", DataRepository.accessToken.value ?: "", DataRepository.pushToken.value ?: "")
                outcome(Outcome.Failure("Error", errorDetail), null)
            }

        })

    }

}
