/*
 * Fetches the current shopper's favourite shops from the CMS shop API and reports the result
 * through a caller-supplied Outcome callback. request reads the shopper id from DataRepository and
 * enqueues a Retrofit call. On success it stores the returned list in CMSManager.apiData and
 * persists it before signalling Success. An HTTP error is turned into a CMSManager.GenericError
 * and reported as a Failure, and so is a transport failure, which SnapshotManager logs first.
 */
package com.norlelio.mall.trx.manager_cms.shop

import com.melviren.trx.apis.ShopApi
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

object CMSGetFavouritesAPI {

    /**
     * The object's simple class name, used as the tag in each SnapshotManager.logError call below.
     */
    private val apiName = this::class.java.simpleName
    /**
     * If no shopper id is set, this returns without enqueuing and never calls outcome, so callers
     * get no result at all in that case.
     */
    fun request(outcome: (Outcome) -> Unit) {

        //  Check request parameter:
        val shopperId = DataRepository.shopperId.value ?: return

        val call = CMSManager.client.createService(ShopApi::class.java).getAllFavourites(
            memberId = shopperId
        )

        call.enqueue(object : Callback<List<String>> {
            @OptIn(ExperimentalStdlibApi::class)
            override fun onResponse(
                call: Call<List<String>>,
                response: Response<List<String>>
            ) {
                // Attached to error logs so a logged failure can be traced to the shopper whose
                // favourites were requested.
                val context = "shopperId: $shopperId"

                if (response.isSuccessful) {
                    // A successful response with no body gives null here, which replaces any
                    // favourites stored earlier.
                    CMSManager.apiData.favouritesShops = response.body()

                    // The updated apiData is persisted before the caller is notified, so Success
                    // means the list is already saved.
                    CMSManager.saveData()
                    return outcome(Outcome.Success())

                } else {

                    val code = response.code()
                    val method = response.raw().request.method
                    val url = response.raw().request.url.toString()
                    val errorBody = response.errorBody()

                    // Each branch yields a GenericError; an error response with no body is not
                    // logged.
                    val error = if (errorBody == null) {
                        CMSManager.GenericError(
                            "Error",
                            "Unknown error: missing ErrorResponse.",
                            "__MISSING_ERROR_RESPONSE"
                        )
                    } else {
                        // OkHttp's string() consumes the body stream, so it is read once here and
                        // the same text is reused for logging and parsing.
                        val errorString = response.errorBody()?.string()
                        try {
                            // Every non-null error body is logged before it is classified,
                            // whatever the status code.
                            SnapshotManager.logError(
                                apiName,
                                "$method $url",
                                context,
                                code.toString(),
                                errorString.toString(),
                                DataRepository.accessToken.value ?: "",
                                DataRepository.pushToken.value ?: ""
                            )
                            // For 5xx the body is ignored and the HTTP status text is used, e.g.
                            // 503 "Service Unavailable" gives detail "[503] Service Unavailable".
                            if (response.code() >= 500) {
                                CMSManager.GenericError(
                                    "Server Error",
                                    "[$code] ${response.message()}",
                                    "__MISSING_ERROR_RESPONSE"
                                )
                            } else if (errorString.isNullOrEmpty()) {
                                // A non-5xx status with an empty body carries only the code, e.g.
                                // 404 gives detail "[404]".
                                CMSManager.GenericError(
                                    "Error",
                                    "[$code]",
                                    "__MISSING_ERROR_RESPONSE"
                                )
                            } else {
                                // Parses the body as a GenericAPIException; a Moshi instance is
                                // built for each error that reaches this branch.
                                val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                                val jsonAdapter = moshi.adapter<GenericAPIException>()
                                val apiError = jsonAdapter.fromJson(errorString)
                                // fromJson returns null when the body is the JSON literal null;
                                // the raw body text is then shown as the detail.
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
                            // Reached when the body is not valid JSON for GenericAPIException,
                            // among other throws; a second log entry with the same fields is
                            // written and the server-error wording is used whatever the status.
                            SnapshotManager.logError(
                                apiName,
                                "$method $url",
                                context,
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

                    // Only title and detail reach the caller; errorCode is left out of the
                    // Failure.
                    return outcome(
                        Outcome.Failure(
                            error.errorTitle,
                            error.errorDetail
                        )
                    )
                }
            }

            // Called when no HTTP response arrived, e.g. no connectivity or a timeout, so the
            // status is logged as "-".
            override fun onFailure(call: Call<List<String>>, t: Throwable) {
                val context = "shopperId: $shopperId"
                // localizedMessage can be null, so toString gives at least the exception class
                // name.
                val error = t.localizedMessage ?: t.toString()

                SnapshotManager.logError(
                    apiName,
                    "${call.request().method} ${call.request().url}",
                    context,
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
