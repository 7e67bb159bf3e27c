/*
 * Fetches the shopper's event reservations and replaces the cached list with the server's answer.
 * request reads the shopper id from DataRepository, calls EventApi asynchronously and reports
 * through the outcome callback. On success the body is stored on CMSManager.apiData and persisted
 * with saveData before Success is reported. On HTTP errors or transport failures the call is
 * logged through SnapshotManager, with "shopperId: <id>" as the request description. The callback
 * then receives a Failure built by the same error mapping as the reservation-creation call.
 */
package com.norlelio.mall.trx.manager_cms.event

import com.melviren.trx.apis.EventApi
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

object CMSGetEventReservationsAPI {
    /**
     * Label passed as the first argument of every SnapshotManager.logError call in this object.
     */
    private val apiName = this::class.java.simpleName

    /**
     * The opt-in covers the reified moshi.adapter<T>() extension used for error bodies.
     */
    @OptIn(ExperimentalStdlibApi::class)
    fun request(outcome: ((Outcome) -> Unit)) {
        // Without a shopper id the method returns immediately, no request is sent and outcome is
        // never invoked.
        val shopperId = DataRepository.shopperId.value ?: return
        val api = CMSManager.client.createService(EventApi::class.java)
            .getEventReservations(shopperId)
        api.enqueue(object : Callback<List<EventReservation>> {
            override fun onResponse(call: Call<List<EventReservation>>, response: Response<List<EventReservation>>) {
                if (response.isSuccessful) {
                    // The cached list is overwritten wholesale rather than merged; a successful
                    // response with no body stores null.
                    CMSManager.apiData.eventReservations = response.body()
                    CMSManager.saveData()
                    outcome.invoke(Outcome.Success())
                } else {
                    // Error cases are tried in order, and the first match returns: missing error
                    // body, status 500 or above, empty body text, a body parsing to null, and
                    // otherwise the parsed server error.
                    val error = run {
                        val errorBody = response.errorBody() ?: return@run CMSManager.GenericError(
                            errorTitle = "Error",
                            errorDetail = "Unknown error: missing ErrorResponse.",
                            errorCode = "__MISSING_ERROR_RESPONSE"
                        )
                        // Read once into a string, because an OkHttp response body can be consumed
                        // only a single time.
                        val errorBodyStr = response.errorBody()?.string()
                        try {
                            SnapshotManager.logError(
                                apiName,
                                "${response.raw().request.method} ${response.raw().request.url}",
                                "shopperId: $shopperId",
                                response.code().toString(),
                                errorBodyStr.toString(),
                                DataRepository.accessToken.value ?: "",
                                DataRepository.pushToken.value ?: "",
                            )
                            // Server errors are not parsed; a 502 with message "Bad Gateway" gives
                            // the detail "[502] Bad Gateway".
                            if (response.code() >= 500) {
                                return@run CMSManager.GenericError(
                                    errorTitle = "Server Error",
                                    errorDetail = "[${response.code()}] ${response.message()}",
                                    errorCode = "__MISSING_ERROR_RESPONSE"
                                )
                            }
                            // An empty body yields only the bracketed status, for example "[401]".
                            if (errorBodyStr.isNullOrEmpty()) return@run CMSManager.GenericError(
                                errorTitle = "Error",
                                errorDetail = "[${response.code()}]",
                                errorCode = "__MISSING_ERROR_RESPONSE"
                            )
                            val moshi = Moshi.Builder()
                                .add(KotlinJsonAdapterFactory())
                                .build()
                            val jsonAdapter = moshi.adapter<GenericAPIException>()
                            // A body that is the JSON literal null makes fromJson return null, so
                            // the raw text is shown as the detail.
                            val apiException = jsonAdapter.fromJson(errorBodyStr) ?: return@run CMSManager.GenericError(
                                errorTitle = "Error",
                                errorDetail = errorBodyStr,
                                errorCode = "__MISSING_ERROR_RESPONSE"
                            )
                            return@run CMSManager.GenericError(apiException.title, apiException.detail, apiException.errorCode)
                        } catch (t: Throwable) {
                            // Any throw in the try, such as a Moshi parse error on malformed JSON,
                            // is logged again and mapped to a Server Error from status code and
                            // message.
                            SnapshotManager.logError(
                                apiName,
                                "${response.raw().request.method} ${response.raw().request.url}",
                                "shopperId: $shopperId",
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
                    // Only the title and detail are passed on; the errorCode is not.
                    outcome.invoke(Outcome.Failure(error.errorTitle, error.errorDetail))
                }
            }

            override fun onFailure(call: Call<List<EventReservation>>, t: Throwable) {
                // No HTTP response exists here, so the status field is logged as "-" and the
                // detail falls back to toString when there is no localized message.
                val detail = t.localizedMessage ?: t.toString()
                SnapshotManager.logError(
                    apiName,
                    "${call.request().method} ${call.request().url}",
                    "shopperId: $shopperId",
                    "-",
                    detail,
                    DataRepository.accessToken.value ?: "",
                    DataRepository.pushToken.value ?: "",
                )
                outcome.invoke(Outcome.Failure("Error", detail))
            }
        })
    }

}
