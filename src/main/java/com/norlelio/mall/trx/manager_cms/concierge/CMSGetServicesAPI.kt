/*
 * Fetches the concierge services offered to the current member tier, caches them in CMSManager and
 * reports the result through a callback. request builds a ConciergeApi from CMSManager.client and
 * enqueues the call, so outcome runs later from Retrofit's callback, not before request returns. A
 * successful response replaces CMSManager.apiData.services and persists it before signalling
 * Success. An HTTP error or a transport failure is logged through SnapshotManager with the tier,
 * the status and the stored tokens, then reported as a Failure with a title and a detail.
 */
package com.norlelio.mall.trx.manager_cms.concierge

import com.melviren.trx.apis.ConciergeApi
import com.melviren.trx.models.GenericAPIException
import com.melviren.trx.models.MemberTierEnum
import com.melviren.trx.models.Service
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

object CMSGetServicesAPI {
    /**
     * This tag is the first argument of every SnapshotManager.logError call here, and holds the
     * object's simple class name.
     */
    private val apiName = this.javaClass.simpleName

    fun request(outcome: (Outcome) -> Unit) {
        // This is null when no membership is loaded; null is then sent as the tier argument and
        // the logs read "memberTier: null".
        val membershipEnum: MemberTierEnum? = DataRepository.membership.value?.getMembershipEnum()
        CMSManager.client.createService(ConciergeApi::class.java)
            .getAllServices(membershipEnum?.value)
            .enqueue(object : Callback<List<Service>?> {
                override fun onResponse(
                    call: Call<List<Service>?>,
                    response: Response<List<Service>?>
                ) {
                    if (response.isSuccessful) {
                        // The body can be null even on success, which leaves the cached list null;
                        // the data is saved before outcome runs, so a caller reacting to Success
                        // already reads the new list.
                        CMSManager.apiData.services = response.body()
                        CMSManager.saveData()
                        outcome(Outcome.Success())
                    } else {
                        val param = "memberTier: $membershipEnum"
                        val code = response.code()
                        val verb = response.raw().request.method
                        val url = response.raw().request.url.toString()
                        // Logs the failed call and turns the error body into a GenericError
                        val otherError = response.errorBody()?.let {
                            // The body text is read once here and shared by the log call and the
                            // parser, because a response body stream can be consumed only once.
                            val errorString = response.errorBody()?.string()
                            try {
                                SnapshotManager.logError(
                                    apiName, "$verb $url",
                                    param,
                                    code.toString(),
                                    errorString.toString(),
                                    DataRepository.accessToken.value ?: "",
                                    DataRepository.pushToken.value ?: ""
                                )
                                // Any 5xx status ignores the body, so a 503 with reason "Service
                                // Unavailable" gives the detail "[503] Service Unavailable".
                                if (response.code() >= 500) {
                                    CMSManager.GenericError(
                                        "Server Error", "[$code] ${response.message()}", "__MISSING_ERROR_RESPONSE"
                                    )
                                } else if (errorString.isNullOrEmpty()) {
                                    // A 4xx with an empty body yields only the status, for example
                                    // "[404]".
                                    CMSManager.GenericError("Error", "[$code]", "__MISSING_ERROR_RESPONSE")
                                } else {
                                    val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                                    val jsonAdapter = moshi.adapter<GenericAPIException>()
                                    // fromJson returns null for a literal JSON null, and the raw
                                    // text then becomes the detail; malformed JSON throws and is
                                    // handled by the catch below.
                                    val apiException = jsonAdapter.fromJson(errorString)
                                    if (apiException == null) {
                                        CMSManager.GenericError("Error", errorString, "__MISSING_ERROR_RESPONSE")
                                    } else {
                                        CMSManager.GenericError(
                                            apiException.title, apiException.detail, apiException.errorCode
                                        )
                                    }
                                }
                            } catch (e: Throwable) {
                                // This is reached when building the error throws, so the failed
                                // call is logged a second time and reported as a server error
                                // whatever its status.
                                SnapshotManager.logError(
                                    apiName, "$verb $url",
                                    param,
                                    code.toString(),
                                    errorString.toString(),
                                    DataRepository.accessToken.value ?: "",
                                    DataRepository.pushToken.value ?: ""
                                )
                                CMSManager.GenericError(
                                    "Server Error", "[$code] ${response.message()}", "__MISSING_ERROR_RESPONSE"
                                )
                            }
                        } ?: CMSManager.GenericError(
                            "Error", "Unknown error: missing ErrorResponse.", "__MISSING_ERROR_RESPONSE"
                        )
                        // When errorBody() is null the let is skipped and the Elvis fallback gives
                        // "Unknown error"; only the title and detail reach the caller, and
                        // errorCode is dropped.
                        outcome(Outcome.Failure(otherError.errorTitle, otherError.errorDetail))
                    }
                }

                override fun onFailure(call: Call<List<Service>?>, t: Throwable) {
                    // localizedMessage may be null, in which case toString supplies at least the
                    // exception's class name.
                    val message = t.localizedMessage ?: t.toString()
                    // A transport failure has no HTTP status, so "-" is logged in its place and
                    // the cached services stay as they were.
                    SnapshotManager.logError(
                        apiName, call.request().method + " " + call.request().url,
                        "memberTier: $membershipEnum",
                        "-",
                        message,
                        DataRepository.accessToken.value ?: "",
                        DataRepository.pushToken.value ?: ""
                    )
                    outcome(Outcome.Failure("Error", message))
                }
            })
    }
}
