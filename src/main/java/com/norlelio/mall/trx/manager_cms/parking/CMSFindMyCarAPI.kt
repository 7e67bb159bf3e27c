/*
 * Looks up parking records for a list of vehicle numbers and hands them to the caller together
 * with an Outcome. The asynchronous request goes through a ParkingApi service from CMSManager's
 * client. Unlike the delete-vehicle call, it sends no access token, so it runs even when none is
 * stored. A successful body is passed straight through and is not stored in CMSManager.apiData.
 * Error responses get the same logging and GenericError mapping as the delete call, inside one
 * extra try, and every failure path passes null as the list.
 */
package com.norlelio.mall.trx.manager_cms.parking

import com.melviren.trx.apis.ParkingApi
import com.melviren.trx.models.CarInfo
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

object CMSFindMyCarAPI {

    /**
     * Class simple name, used as the source label on the SnapshotManager log entries written by
     * this object.
     */
    private val apiName = this.javaClass.simpleName

    /**
     * outcome gets the records as its second argument only on success, where it can still be null
     * for a 204 or 205 reply.
     */
    fun request(
        vehicleNumbers:List<String>,
        outcome:(Outcome, List<CarInfo>?) -> Unit
    ) {

        // There is no token check, so the request is sent whatever DataRepository holds.
        CMSManager.client.createService(ParkingApi::class.java)
            .findMyCar(
                vehicleNumbers
            )
            .enqueue(object : Callback<List<CarInfo>> {
                @OptIn(ExperimentalStdlibApi::class)
                override fun onResponse(call:Call<List<CarInfo>>, response:Response<List<CarInfo>>) {

                    if (response.isSuccessful) {
                        // saveData runs before outcome even though this path writes nothing new
                        // into CMSManager.apiData.
                        CMSManager.saveData()
                        outcome(Outcome.Success(), response.body())
                    } else {
                        // The outer try also covers steps the inner one does not, such as reading
                        // the error body text. Any Exception from them ends in a Failure titled
                        // with the status code, e.g. "Error 400".
                        try{
                            val requestStr = "vehicleNumbers: $vehicleNumbers"
                            val code = response.code()
                            val method = response.raw().request.method
                            val url = response.raw().request.url.toString()
                            val body = response.errorBody()
                            // A null error body yields a fixed generic message. Otherwise the text
                            // is read once and shared by logging and parsing.
                            val errorObj = if (body == null) {
                                CMSManager.GenericError(
                                    "Error",
                                    "Unknown error: missing ErrorResponse.",
                                    "__MISSING_ERROR_RESPONSE"
                                )
                            } else {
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
                                    // Any 5xx status wins over the body, e.g. a 502 gives "Server
                                    // Error" with the detail "[502] " plus the HTTP status
                                    // message.
                                    if (response.code() >= 500) {
                                        CMSManager.GenericError(
                                            "Server Error",
                                            "[$code] ${response.message()}",
                                            "__MISSING_ERROR_RESPONSE"
                                        )
                                    } else if (errorString.isNullOrEmpty()) {
                                        // A 4xx with an empty body, say 401, gives the detail
                                        // "[401]".
                                        CMSManager.GenericError("Error", "[$code]", "__MISSING_ERROR_RESPONSE")
                                    } else {
                                        // A fresh Moshi with the reflective Kotlin adapter is
                                        // built for each error response to read
                                        // GenericAPIException's title, detail and errorCode.
                                        val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                                        val jsonAdapter = moshi.adapter<GenericAPIException>()
                                        // fromJson returns null only for a JSON null literal and
                                        // throws on malformed or mismatched JSON, which lands in
                                        // the catch below.
                                        val apiError = jsonAdapter.fromJson(errorString)
                                        if (apiError == null) {
                                            // The body was a JSON null, so its raw text becomes
                                            // the detail.
                                            CMSManager.GenericError("Error", errorString, "__MISSING_ERROR_RESPONSE")
                                        } else {
                                            CMSManager.GenericError(apiError.title, apiError.detail, apiError.errorCode)
                                        }
                                    }
                                } catch (e:Throwable) {
                                    // Catches Throwable from logging or parsing, writes a second
                                    // log entry, and reports a server error even for a 4xx, e.g.
                                    // "[422] " plus the status message.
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
                            // Only the title and detail reach the caller; the error code is
                            // dropped, and the list argument is null.
                            outcome(Outcome.Failure(errorObj.errorTitle, errorObj.errorDetail), null)
                        } catch (e:Exception) {
                            // For example, an IOException while reading a 400 body gives the title
                            // "Error 400" with the exception's message as the detail.
                            outcome(Outcome.Failure("Error ${response.code()}", e.localizedMessage ?: e.toString()), null)
                        }
                    }

                }

                // Called when no HTTP response was obtained; the log entry uses "-" in place of a
                // status code.
                override fun onFailure(call:Call<List<CarInfo>>, t:Throwable) {

                    val errorMessage = t.localizedMessage ?: t.toString()
                    SnapshotManager.logError(
                        apiName,
                        "${call.request().method} ${call.request().url}",
                        "vehicleNumbers: ${vehicleNumbers}}",
                        "-",
                        errorMessage,
                        DataRepository.accessToken.value ?: "",
                        DataRepository.pushToken.value ?: "",
                    )
                    // Transport failures always carry the title "Error" and the exception's
                    // message, or its toString when that message is null.
                    outcome(Outcome.Failure("Error", errorMessage), null)

                }
            })

    }

}
