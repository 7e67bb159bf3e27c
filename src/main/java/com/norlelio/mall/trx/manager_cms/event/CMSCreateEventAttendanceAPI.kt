/*
 * Records attendance at an event reservation by sending the shopper's QR code to the CMS backend,
 * and keeps the locally cached reservations in step with the server's reply. `request` needs an
 * access token and shopper id from `DataRepository`. It builds the request, sends it
 * asynchronously and reports to the caller only through `outcome`. On a 2xx reply, the returned
 * reservation replaces any cached one with the same id; the list is written to
 * `CMSManager.apiData` and saved before success is reported. Error responses and transport
 * failures are logged through `SnapshotManager` and turned into a `Failure` with a title and
 * detail.
 */
package com.norlelio.mall.trx.manager_cms.event

import com.melviren.trx.apis.EventApi
import com.melviren.trx.models.CreateAttandaceRequest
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

internal object CMSCreateEventAttendanceAPI {
    /**
     * This name is the first field of every `SnapshotManager.logError` call in this object.
     */
    private val apiName = this::class.java.simpleName
    @OptIn(ExperimentalStdlibApi::class)
    fun request(
        ticketId: Int,
        qrcode: String,
        outcome: (Outcome) -> Unit,
    ) {
        // If either the token or the shopper id is missing, the method returns without sending
        // anything and without ever calling `outcome`, so the caller gets no callback at all.
        val token = DataRepository.accessToken.value ?: return
        val shopperId = DataRepository.shopperId.value ?: return
        // `ticketId` becomes `reservationId`, and the shopper id is sent as `memberId` together
        // with the token in the body.
        val request = CreateAttandaceRequest(
            memberId = shopperId,
            token = token,
            qrcode = qrcode,
            reservationId = ticketId,
        )
        val call = CMSManager.client.createService(EventApi::class.java).createEventAttandance(request)
        // `enqueue` returns immediately, and all further work runs inside the callbacks.
        call.enqueue(object : Callback<EventReservation> {
            override fun onResponse(call: Call<EventReservation>, response: Response<EventReservation>) {
                if (response.isSuccessful) {
                    // Update Data:
                    val eventReservations = DataRepository.eventReservations.value?.values?.toMutableList()
                    val eventTrx = response.body()
                    if (eventTrx != null) {
                        // Removing by id before adding keeps one entry per reservation id. For
                        // example, a cache [A(1), B(2)] and a reply B'(2) becomes [A(1), B'(2)].
                        eventReservations?.removeIf { it.id == eventTrx.id }
                        eventReservations?.add(eventTrx)
                    }
                    // A null body leaves the copied list unchanged. A null cache writes null here
                    // instead of a list holding only the new reservation.
                    CMSManager.apiData.eventReservations = eventReservations
                    // Saving happens before the success callback, so a caller that reads stored
                    // data in `outcome` sees the update.
                    CMSManager.saveData()
                    // Return success:
                    outcome(Outcome.Success())
                } else {
                    val code = response.code()
                    val requestMethod = response.raw().request.method
                    val requestUrl = response.raw().request.url.toString()
                    val errorBody = response.errorBody()
                    // Every branch of this expression must yield a `GenericError`; the `catch`
                    // supplies one when logging or parsing throws.
                    val error = if (errorBody == null) {
                        CMSManager.GenericError(
                            "Error",
                            "Unknown error: missing ErrorResponse.",
                            "__MISSING_ERROR_RESPONSE"
                        )
                    } else {
                        // The body is read once into a string, which both the log and the parser
                        // reuse.
                        val errorString = response.errorBody()?.string()
                        try {
                            SnapshotManager.logError(
                                apiName,
                                "$requestMethod $requestUrl",
                                request.toString(),
                                code.toString(),
                                errorString.toString(),
                                DataRepository.accessToken.value ?: "",
                                DataRepository.pushToken.value ?: ""
                            )
                            // Any status of 500 or above skips parsing the body and shows the
                            // status code with the reason phrase.
                            if (response.code() >= 500) {
                                CMSManager.GenericError(
                                    "Server Error",
                                    "[$code] ${response.message()}",
                                    "__MISSING_ERROR_RESPONSE"
                                )
                            } else if (errorString.isNullOrEmpty()) {
                                CMSManager.GenericError("Error", "[$code]", "__MISSING_ERROR_RESPONSE")
                            } else {
                                val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                                val jsonAdapter = moshi.adapter<GenericAPIException>()
                                // A JSON `null` body gives null here; malformed JSON or missing
                                // required fields throw into the `catch`.
                                val apiException = jsonAdapter.fromJson(errorString)
                                if (apiException == null) {
                                    // When nothing parses, the raw body text becomes the detail.
                                    CMSManager.GenericError("Error", errorString, "__MISSING_ERROR_RESPONSE")
                                } else {
                                    CMSManager.GenericError(
                                        apiException.title,
                                        apiException.detail,
                                        apiException.errorCode
                                    )
                                }
                            }
                        } catch (e: Throwable) {
                            // This logs the same fields a second time, then falls back to a
                            // generic server-error message.
                            SnapshotManager.logError(
                                apiName,
                                "$requestMethod $requestUrl",
                                request.toString(),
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
                    // The caller receives only the title and detail, not the error code.
                    outcome(Outcome.Failure(error.errorTitle, error.errorDetail))
                }
            }

            override fun onFailure(call: Call<EventReservation>, t: Throwable) {
                // `toString()` covers throwables that have no localized message.
                val localizedMessage = t.localizedMessage ?: t.toString()
                // No HTTP status is available, so "-" takes its place in the log entry.
                SnapshotManager.logError(
                    apiName,
                    "${call.request().method} ${call.request().url}",
                    request.toString(),
                    "-",
                    localizedMessage,
                    DataRepository.accessToken.value ?: "",
                    DataRepository.pushToken.value ?: ""
                )
                // The local reservation cache is left untouched on transport failure.
                outcome(Outcome.Failure("Error", localizedMessage))
            }
        })
    }
}
