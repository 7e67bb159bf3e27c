/*
 * Fetches the stored recommendation from the CMS using a previously obtained recommendation token
 * and hands it back through a callback. request reads the token from DataRepository, enqueues a
 * Retrofit call, and on success caches the body in CMSManager.apiData and persists it before
 * calling outcome. Error handling follows the same logging and classification path as the create
 * call. The recommendation argument is null on every failure.
 */
package com.norlelio.mall.trx.manager_cms.recommendation

import com.melviren.trx.apis.RecomendationApi
import com.melviren.trx.models.GenericAPIException
import com.melviren.trx.models.Recommendation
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

object CMSGetRecommendationAPI {

    internal val apiName: String = javaClass.simpleName

    @OptIn(ExperimentalStdlibApi::class)
    fun request(outcome: (Outcome, Recommendation?) -> Unit) {
        // Without a token the method returns immediately and outcome is never called. The token is
        // read from DataRepository.recommendationToken, not from CMSManager.apiData where the
        // create call writes it.
        val token = DataRepository.recommendationToken.value ?: return
        CMSManager.client.createService(RecomendationApi::class.java).getRecommendation(token).apply {
            this.enqueue(object: Callback<Recommendation> {
                override fun onResponse(call: Call<Recommendation>, response: Response<Recommendation>) {
                    if (response.isSuccessful) {
                        // A null body is stored as well, replacing any previously cached
                        // recommendation.
                        CMSManager.apiData.recommendation = response.body()
                        CMSManager.saveData()
                        // The same body that was cached is passed to the caller, so both see one
                        // object.
                        outcome(Outcome.Success(), response.body())
                    } else {
                        val method = response.raw().request.method
                        val url = response.raw().request.url.toString()
                        val code = response.code()
                        val errorBody = response.errorBody()
                        val e = if (errorBody == null) CMSManager.GenericError("Error", "Unknown error: missing ErrorResponse.", "__MISSING_ERROR_RESPONSE")
                        else {
                            // The body stream can be read only once, so its text is captured here
                            // for logging and parsing.
                            val errorResponse = response.errorBody()?.string()
                            try {
                                // A GET carries no request body, so the token is logged as "token:
                                // …" in the request slot to identify the call.
                                SnapshotManager.logError(apiName, "$method $url", "token: $token", "$code", errorResponse.toString(), DataRepository.accessToken.value ?: "", DataRepository.pushToken.value ?: "")
                                // For example, a 500 with message "Internal Server Error" yields
                                // "Server Error" / "[500] Internal Server Error", and the body is
                                // not parsed.
                                if (response.code() >= 500) CMSManager.GenericError("Server Error", "[$code] ${response.message()}", "__MISSING_ERROR_RESPONSE")
                                else if (errorResponse.isNullOrEmpty()) CMSManager.GenericError("Error", "[$code]", "__MISSING_ERROR_RESPONSE")
                                else {
                                    val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                                    val jsonAdapter = moshi.adapter<GenericAPIException>()
                                    // Invalid JSON throws here and ends in the catch block, which
                                    // reports a server error built from the status code and HTTP
                                    // message.
                                    val deErrorResponse = jsonAdapter.fromJson(errorResponse)
                                    if (deErrorResponse == null) CMSManager.GenericError("Error", errorResponse, "__MISSING_ERROR_RESPONSE")
                                    else CMSManager.GenericError(deErrorResponse.title, deErrorResponse.detail, deErrorResponse.errorCode)
                                }
                            } catch (t: Throwable) {
                                // The catch logs the same entry again, so a failing parse or log
                                // call still leaves a record before the fallback error is built.
                                SnapshotManager.logError(apiName, "$method $url", "token: $token", "$code", errorResponse.toString(), DataRepository.accessToken.value ?: "", DataRepository.pushToken.value ?: "")
                                CMSManager.GenericError("Server Error", "[$code] ${response.message()}", "__MISSING_ERROR_RESPONSE")
                            }
                        }
                        // The error code is dropped and the recommendation is null, so callers
                        // must check the Outcome before using the second argument.
                        outcome(Outcome.Failure(e.errorTitle, e.errorDetail), null)
                    }
                }
                override fun onFailure(call: Call<Recommendation>, t: Throwable) {
                    val localizedMessage = t.localizedMessage ?: t.toString()
                    // The URL and method come from the original call because no response exists,
                    // and "-" fills the status code slot.
                    SnapshotManager.logError(apiName, "${call.request().method} ${call.request().url}", "token: $token", "-", localizedMessage, DataRepository.accessToken.value ?: "", DataRepository.pushToken.value ?: "")
                    outcome(Outcome.Failure("Error", localizedMessage), null)
                }
            })
        }
    }

}
