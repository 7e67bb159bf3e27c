/*
 * Sends the shopper's recommendation answers to the CMS recommendation endpoint asynchronously and
 * reports the result through a callback. request builds a RecommendationCreateRequest tagged with
 * the current shopper id and enqueues it through a Retrofit service from CMSManager.client. On
 * success it stores the returned token in CMSManager.apiData and persists it before calling
 * outcome. HTTP errors and transport failures are logged through SnapshotManager and reduced to an
 * Outcome.Failure carrying a title and detail.
 */
package com.norlelio.mall.trx.manager_cms.recommendation

import com.melviren.trx.apis.RecomendationApi
import com.melviren.trx.models.GenericAPIException
import com.melviren.trx.models.RecommendationCreateRequest
import com.melviren.trx.models.RecommendationCreateResponse
import com.melviren.trx.models.RecommendationDuration
import com.melviren.trx.models.RecommendationFamilies
import com.melviren.trx.models.RecommendationIntention
import com.melviren.trx.models.RecommendationOther
import com.melviren.trx.models.RecommendationShoppings
import com.melviren.trx.models.RecommendationWhen
import com.melviren.trx.models.RecommendationWho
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

object CMSCreateRecommendationAPI {

    /**
     * The simple class name, here CMSCreateRecommendationAPI, is passed to
     * SnapshotManager.logError as the tag for every log entry from this object.
     */
    internal val apiName: String = javaClass.simpleName

    /**
     * The opt-in is needed because the reified moshi.adapter<T>() extension used in the error
     * branch relies on an experimental stdlib API.
     */
    @OptIn(ExperimentalStdlibApi::class)
    fun request(durations: List<RecommendationDuration>?,
                whens: List<RecommendationWhen>?,
                whos: List<RecommendationWho>?,
                intentions: List<RecommendationIntention>?,
                shoppings: List<RecommendationShoppings>?,
                others: List<RecommendationOther>?,
                families: List<RecommendationFamilies>?,
                outcome: (Outcome) -> Unit) {
        // With no shopper id the method returns without sending anything, and outcome is never
        // invoked, so a caller waiting on the callback gets no answer.
        val shopperId = DataRepository.shopperId.value ?: return
        val request = RecommendationCreateRequest(
            memberId = shopperId,
            durations = durations,
            whens = whens,
            whos = whos,
            intentions = intentions,
            shoppings = shoppings,
            others = others,
            families = families
        )
        // A service instance is created on each call, and enqueue runs the request asynchronously,
        // so request returns before any outcome is delivered.
        CMSManager.client.createService(RecomendationApi::class.java).createRecommendation(request).apply {
            this.enqueue(object: Callback<RecommendationCreateResponse> {
                override fun onResponse(call: Call<RecommendationCreateResponse>, response: Response<RecommendationCreateResponse>) {
                    if (response.isSuccessful) {
                        // A successful response with an empty body stores null as the token rather
                        // than leaving the previous one in place.
                        CMSManager.apiData.recommendationToken = response.body()?.token
                        // Saving before invoking outcome means the caller already sees the new
                        // token persisted when Success arrives.
                        CMSManager.saveData()
                        outcome(Outcome.Success())
                    } else {
                        // Method and URL come from the underlying OkHttp request so the log entry
                        // names the exact call that failed.
                        val method = response.raw().request.method
                        val url = response.raw().request.url.toString()
                        val code = response.code()
                        val errorBody = response.errorBody()
                        val e = if (errorBody == null) CMSManager.GenericError("Error", "Unknown error: missing ErrorResponse.", "__MISSING_ERROR_RESPONSE")
                        else {
                            // string() consumes the error body stream, so it is read once here and
                            // the resulting text is reused for both logging and parsing.
                            val errorResponse = response.errorBody()?.string()
                            try {
                                // The error is logged before being classified, so every non-null
                                // error body is recorded whatever branch follows.
                                SnapshotManager.logError(apiName, "$method $url", request.toString(), "$code", errorResponse.toString(), DataRepository.accessToken.value ?: "", DataRepository.pushToken.value ?: "")
                                // Status 500 and above ignores the body. For example, a 503 with
                                // message "Service Unavailable" becomes "Server Error" / "[503]
                                // Service Unavailable", while a 404 with an empty body becomes
                                // "Error" / "[404]".
                                if (response.code() >= 500) CMSManager.GenericError("Server Error", "[$code] ${response.message()}", "__MISSING_ERROR_RESPONSE")
                                else if (errorResponse.isNullOrEmpty()) CMSManager.GenericError("Error", "[$code]", "__MISSING_ERROR_RESPONSE")
                                else {
                                    // A new Moshi with reflective Kotlin support is built for each
                                    // error, so no adapter state is shared between calls.
                                    val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                                    val jsonAdapter = moshi.adapter<GenericAPIException>()
                                    // Malformed JSON makes fromJson throw, which is caught below
                                    // and turned into a "Server Error" result; a JSON null literal
                                    // instead returns null.
                                    val deErrorResponse = jsonAdapter.fromJson(errorResponse)
                                    // When the body parses to null, the raw body text itself
                                    // becomes the detail shown to the caller.
                                    if (deErrorResponse == null) CMSManager.GenericError("Error", errorResponse, "__MISSING_ERROR_RESPONSE")
                                    else CMSManager.GenericError(deErrorResponse.title, deErrorResponse.detail, deErrorResponse.errorCode)
                                }
                            } catch (t: Throwable) {
                                // Reaching this point means logging or parsing threw, so the same
                                // details are logged again and the result falls back to the status
                                // code and HTTP message.
                                SnapshotManager.logError(apiName, "$method $url", request.toString(), "$code", errorResponse.toString(), DataRepository.accessToken.value ?: "", DataRepository.pushToken.value ?: "")
                                CMSManager.GenericError("Server Error", "[$code] ${response.message()}", "__MISSING_ERROR_RESPONSE")
                            }
                        }
                        // Only the title and detail reach the caller; the error code held in
                        // GenericError is not passed on.
                        outcome(Outcome.Failure(e.errorTitle, e.errorDetail))
                    }
                }
                override fun onFailure(call: Call<RecommendationCreateResponse>, t: Throwable) {
                    // Some throwables carry no localized message, so their toString() stands in to
                    // keep the failure text non-null.
                    val localizedMessage = t.localizedMessage ?: t.toString()
                    // With no HTTP response available, "-" fills the status code slot in the log
                    // entry.
                    SnapshotManager.logError(apiName, "${call.request().method} ${call.request().url}", request.toString(), "-", localizedMessage, DataRepository.accessToken.value ?: "", DataRepository.pushToken.value ?: "")
                    outcome(Outcome.Failure("Error", localizedMessage))
                }
            })
        }
    }

}
