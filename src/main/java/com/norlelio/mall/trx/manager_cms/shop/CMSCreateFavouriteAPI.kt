/*
 * Sends an asynchronous request to add a shop to the current shopper's favourites, and reports the
 * result through a callback supplied by the caller. The request is built from the access token and
 * shopper id held in DataRepository. It is sent through a ShopApi service created from
 * CMSManager's client and handled by an anonymous Retrofit Callback. On success, the returned list
 * replaces CMSManager.apiData.favouritesShops and is saved before Outcome.Success is delivered. On
 * a transport failure or an HTTP error, the call is logged through SnapshotManager and an
 * Outcome.Failure with a title and detail is delivered.
 */
package com.norlelio.mall.trx.manager_cms.shop

import com.melviren.trx.apis.ShopApi
import com.melviren.trx.models.FavouriteCreateRequest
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

object CMSCreateFavouriteAPI {

    /**
     * The simple class name of this object, used as the API label in each SnapshotManager.logError
     * call below.
     */
    private val apiName = this.javaClass.simpleName

    fun request(shopId: String, outcome: (Outcome) -> Unit) {
        // Check required parameters
        val accessToken = DataRepository.accessToken.value ?: return
        // If either the access token or the shopper id is null, the function returns before any
        // request is made, and outcome is never called.
        val shopperId = DataRepository.shopperId.value ?: return

        // Create request
        val request = FavouriteCreateRequest(
            memberId = shopperId,
            shopId = shopId,
            token = accessToken
        )

        // Create service
        val shopService = CMSManager.client.createService(ShopApi::class.java)

        // Request API
        shopService.createFavourite(request)
            .enqueue(object : Callback<List<String>> {
                // Runs when no HTTP response arrived at all, so the status column is logged as "-"
                // because there is no code.
                override fun onFailure(call: Call<List<String>>, t: Throwable) {
                    // The localized message can be null, so the fallback is the throwable's
                    // toString, which includes its class name.
                    val localizedMessage = t.localizedMessage ?: t.toString()
                    SnapshotManager.logError(
                        apiName,
                        "${call.request().method} ${call.request().url}",
                        request.toString(),
                        "-",
                        localizedMessage,
                        DataRepository.accessToken.value.orEmpty(),
                        DataRepository.pushToken.value.orEmpty(),
                    )
                    outcome(Outcome.Failure("Error", localizedMessage))
                }

                // The opt-in is needed for the reified moshi.adapter<T>() extension used below,
                // which is marked experimental.
                @OptIn(ExperimentalStdlibApi::class)
                override fun onResponse(
                    call: Call<List<String>>,
                    response: Response<List<String>>
                ) {
                    // isSuccessful covers status codes 200 to 299.
                    if (response.isSuccessful) {
                        // The server's list replaces the stored favourites rather than being
                        // merged; a null body stores null.
                        CMSManager.apiData.favouritesShops = response.body()
                        // Saving happens before outcome runs, so the caller's success handler
                        // already sees persisted data.
                        CMSManager.saveData()
                        outcome(Outcome.Success())
                    } else {
                        // A null errorBody skips the whole block and yields the "Unknown error:
                        // missing ErrorResponse." fallback at the end of the chain.
                        val respondError: CMSManager.GenericError = response.errorBody()?.let { errorBody ->
                            val errorBodyStr = response.errorBody()?.string()
                            // Any throwable from reading or parsing is caught and turned into a
                            // server error, so outcome is still called.
                            try {
                                SnapshotManager.logError(
                                    apiName,
                                    "${response.raw().request.method} ${response.raw().request.url}",
                                    request.toString(),
                                    "${response.code()}",
                                    errorBodyStr.toString(),
                                    DataRepository.accessToken.value.orEmpty(),
                                    DataRepository.pushToken.value.orEmpty(),
                                )
                                // For codes of 500 and above the body is ignored; for example, a
                                // 503 with message "Service Unavailable" gives the detail "[503]
                                // Service Unavailable".
                                if (response.code() >= 500) {
                                    CMSManager.GenericError("Server Error", "[${response.code()}] ${response.message()}", "__MISSING_ERROR_RESPONSE")
                                } else if (errorBodyStr.isNullOrEmpty()) {
                                    // For example, a 404 with an empty body gives the detail
                                    // "[404]".
                                    CMSManager.GenericError("Error", "[${response.code()}]", "__MISSING_ERROR_RESPONSE")
                                } else {
                                    val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                                    val adapter = moshi.adapter<GenericAPIException>()
                                    // fromJson returns null for a JSON literal null, in which case
                                    // the raw body text becomes the detail.
                                    adapter.fromJson(errorBodyStr)?.let {
                                        CMSManager.GenericError(it.title, it.detail, it.errorCode)
                                    } ?: CMSManager.GenericError("Error", errorBodyStr, "__MISSING_ERROR_RESPONSE")
                                }
                            } catch (_: Throwable) {
                                // This logs a second entry with the same fields when the exception
                                // is thrown after the first log call above.
                                SnapshotManager.logError(
                                    apiName,
                                    "${response.raw().request.method} ${response.raw().request.url}",
                                    request.toString(),
                                    "${response.code()}",
                                    errorBodyStr.toString(),
                                    DataRepository.accessToken.value.orEmpty(),
                                    DataRepository.pushToken.value.orEmpty(),
                                )
                                CMSManager.GenericError("Server Error", "[${response.code()}] ${response.message()}", "__MISSING_ERROR_RESPONSE")
                            }
                        } ?: CMSManager.GenericError("Error", "Unknown error: missing ErrorResponse.", "__MISSING_ERROR_RESPONSE")
                        // Only the title and detail reach the caller; the errorCode is not passed
                        // on.
                        outcome(Outcome.Failure(respondError.errorTitle, respondError.errorDetail))
                    }
                }

            })

    }

}
