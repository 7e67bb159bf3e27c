/*
 * Saves the recommendation identified by a token through the CMS and reports the result as an
 * Outcome. On success, the returned Recommendation is stored in CMSManager.apiData and saved. A
 * refresh of the recommendation history is then started, and Success is delivered without waiting
 * for it. Failures are logged through SnapshotManager, mapped to a CMSManager.GenericError, and
 * passed back as Outcome.Failure with its title and detail.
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

object CMSSaveRecommendationAPI {

    /**
     * The label for this call's SnapshotManager.logError entries.
     */
    private val apiName = CMSSaveRecommendationAPI::class.java.simpleName

    /**
     * The opt-in is needed for the reified moshi.adapter call used on error bodies.
     */
    @OptIn(ExperimentalStdlibApi::class)
    fun request(token: String, outcome: (Outcome) -> Unit) {
        // The token is sent as is and also serves as the request info in both failure paths' log
        // entries.
        CMSManager.client.createService(RecomendationApi::class.java).saveRecommendation(token)
            .enqueue(object : Callback<Recommendation> {
                override fun onResponse(call: Call<Recommendation>, response: Response<Recommendation>) {
                    when {
                        response.isSuccessful -> {
                            // A null body on success leaves apiData.recommendation null.
                            CMSManager.apiData.recommendation = response.body()
                            CMSManager.saveData()

                            // The refresh's empty callback discards its result, so history errors
                            // are only logged by that request, and nothing is sent at all when no
                            // shopper id is set.
                            CMSGetRecommendationHistoryAPI.request { }

                            outcome(Outcome.Success())
                        }
                        else -> {
                            val requestInfo = "token: $token"
                            val code = response.code()
                            val method = response.raw().request.method
                            val url = response.raw().request.url.toString()

                            // The precedence is no error body, then a 5xx status, then an empty
                            // body, then parsed JSON, then raw text.
                            val error = response.errorBody()?.let { errorBody ->
                                val errorString = response.errorBody()?.string()
                                try {
                                    SnapshotManager.logError(
                                        apiName,
                                        "$method $url",
                                        requestInfo.toString(),
                                        code.toString(),
                                        errorString.toString(),
                                        DataRepository.accessToken.value ?: "",
                                        DataRepository.pushToken.value ?: ""
                                    )
                                    when {
                                        // A server error ignores its body, so a 500 reports "[500]
                                        // " followed by the HTTP status message.
                                        response.code() >= 500 -> CMSManager.GenericError(
                                            "Server Error",
                                            "[$code] ${response.message()}",
                                            "__MISSING_ERROR_RESPONSE"
                                        )
                                        // For codes below 500 only; for example, a 400 with an
                                        // empty body yields "Error" and "[400]".
                                        errorString.isNullOrEmpty() -> CMSManager.GenericError(
                                            "Error",
                                            "[$code]",
                                            "__MISSING_ERROR_RESPONSE"
                                        )
                                        else -> {
                                            // If the body is not valid JSON, fromJson throws and
                                            // the catch block returns a "Server Error" instead of
                                            // the raw text.
                                            val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                                            val jsonAdapter = moshi.adapter<GenericAPIException>()
                                            // A JSON null body makes fromJson return null, and
                                            // then the raw text becomes the detail.
                                            jsonAdapter.fromJson(errorString)?.let {
                                                CMSManager.GenericError(it.title, it.detail, it.errorCode)
                                            } ?: CMSManager.GenericError(
                                                "Error",
                                                errorString,
                                                "__MISSING_ERROR_RESPONSE"
                                            )
                                        }
                                    }
                                } catch (e: Throwable) {
                                    // Logging or parsing failed: report as a generic server error
                                    SnapshotManager.logError(
                                        apiName,
                                        "$method $url",
                                        requestInfo.toString(),
                                        code.toString(),
                                        errorString.toString(),
                                        DataRepository.accessToken.value ?: "",
                                        DataRepository.pushToken.value ?: ""
                                    )
                                    // This fallback uses the status message even for codes below
                                    // 500, so a 400 with unparsable JSON is reported as "Server
                                    // Error" with "[400] " and the message.
                                    CMSManager.GenericError(
                                        "Server Error",
                                        "[$code] ${response.message()}",
                                        "__MISSING_ERROR_RESPONSE"
                                    )
                                }
                            } ?: CMSManager.GenericError(
                                "Error",
                                "Unknown error: missing ErrorResponse.",
                                "__MISSING_ERROR_RESPONSE"
                            )

                            // The caller receives only the title and detail, not the error code.
                            outcome(
                                Outcome.Failure(
                                    error.errorTitle,
                                    error.errorDetail
                                )
                            )
                        }
                    }
                }

                // Without an HTTP response there is no status code, so "-" is logged in its place.
                override fun onFailure(call: Call<Recommendation>, t: Throwable) {
                    // toString is the fallback for throwables without a localized message.
                    val localizedMessage = t.localizedMessage ?: t.toString()
                    SnapshotManager.logError(
                        apiName,
                        "${call.request().method} ${call.request().url}",
                        "token: $token",
                        "-",
                        localizedMessage,
                        DataRepository.accessToken.value ?: "",
                        DataRepository.pushToken.value ?: ""
                    )

                    outcome(
                        Outcome.Failure(
                            "Error",
                            localizedMessage
                        )
                    )
                }
            })
    }
}
