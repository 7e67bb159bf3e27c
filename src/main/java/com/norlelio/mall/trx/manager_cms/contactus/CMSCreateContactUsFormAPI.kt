/*
 * Submits a contact-us form to the CMS backend and reports the result to the caller only through
 * the `outcome` callback. `request` builds the request body, gets an API service from
 * `CMSManager.client` and sends the call asynchronously, so control returns before any result
 * exists. A 2xx response reports success without touching stored data. Any other response, or a
 * transport failure, is logged through `SnapshotManager` with the method, URL, request, status and
 * tokens, then turned into a `Failure` carrying a title and detail.
 */
package com.norlelio.mall.trx.manager_cms.contactus

import com.melviren.trx.apis.ContactusApi
import com.melviren.trx.models.ContactUsForm
import com.melviren.trx.models.ContactUsFormSubmitRequest
import com.melviren.trx.models.GenericAPIException
import com.melviren.trx.models.SubjectEnum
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

internal object CMSCreateContactUsFormAPI {
    /**
     * This is the first field of every `SnapshotManager.logError` call below, so log entries carry
     * this object's class name.
     */
    private val apiName = this::class.java.simpleName
    @OptIn(ExperimentalStdlibApi::class)
    fun request(
        name: String,
        email: String,
        phone: String,
        message: String,
        subject: SubjectEnum,
        outcome: (Outcome) -> Unit
    ) {
        // The callbacks below capture this value so both failure paths can log it with
        // `toString()`.
        val request = ContactUsFormSubmitRequest(
            name = name,
            email = email,
            phone = phone,
            message = message,
            subject = subject,
        )
        val call = CMSManager.client.createService(ContactusApi::class.java).submitUsFormCreate(request)
        // `enqueue` returns at once, and `outcome` is invoked later from whichever callback
        // Retrofit runs.
        call.enqueue(object : Callback<ContactUsForm> {
            override fun onResponse(call: Call<ContactUsForm>, response: Response<ContactUsForm>) {
                // Retrofit treats only 2xx status codes as successful.
                if (response.isSuccessful) {
                    // Data update is not necessary for this api.
                    outcome(Outcome.Success())
                } else {
                    val code = response.code()
                    val requestMethod = response.raw().request.method
                    val requestUrl = response.raw().request.url.toString()
                    val errorBody = response.errorBody()
                    // The `if`/`try` expression itself yields the `GenericError`, so every branch
                    // below must end in one; the `try` value comes from its last expression and
                    // the `catch` value from its own.
                    val error = if (errorBody == null) {
                        CMSManager.GenericError(
                            "Error",
                            "Unknown error: missing ErrorResponse.",
                            "__MISSING_ERROR_RESPONSE"
                        )
                    } else {
                        // The body is read into a string once, and that string is reused for both
                        // logging and parsing.
                        val errorString = response.errorBody()?.string()
                        try {
                            // Logging happens before classification, so every non-2xx response
                            // that has a body is recorded, whatever message it later produces.
                            SnapshotManager.logError(
                                apiName,
                                "$requestMethod $requestUrl",
                                request.toString(),
                                code.toString(),
                                errorString.toString(),
                                DataRepository.accessToken.value ?: "",
                                DataRepository.pushToken.value ?: ""
                            )
                            // Server errors ignore the body and use the HTTP reason phrase; for
                            // example, a 503 becomes "[503] Service Unavailable" if the server
                            // sends that phrase.
                            if (response.code() >= 500) {
                                CMSManager.GenericError(
                                    "Server Error",
                                    "[$code] ${response.message()}",
                                    "__MISSING_ERROR_RESPONSE"
                                )
                            } else if (errorString.isNullOrEmpty()) {
                                // An empty body leaves only the status code to show, for example
                                // "[404]".
                                CMSManager.GenericError("Error", "[$code]", "__MISSING_ERROR_RESPONSE")
                            } else {
                                val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                                val jsonAdapter = moshi.adapter<GenericAPIException>()
                                // `fromJson` returns null for a JSON `null` body, which is handled
                                // below; malformed JSON or missing required fields throw, which
                                // lands in the `catch`.
                                val apiException = jsonAdapter.fromJson(errorString)
                                if (apiException == null) {
                                    // The raw body text becomes the detail when it parsed as
                                    // `null`.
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
                            // Any throwable from logging or parsing ends here: the same fields are
                            // logged again and the result falls back to a generic server error
                            // built from the status and reason phrase.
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
                    // Only the title and detail reach the caller; the error code from
                    // `GenericAPIException` is not carried in `Outcome.Failure`.
                    outcome(Outcome.Failure(error.errorTitle, error.errorDetail))
                }
            }
            override fun onFailure(call: Call<ContactUsForm>, t: Throwable) {
                // Some throwables have no localized message, so `toString()` keeps the message
                // from being empty.
                val localizedMessage = t.localizedMessage ?: t.toString()
                // No HTTP status exists here, so "-" fills the status field, and the method and
                // URL come from the call instead of a response.
                SnapshotManager.logError(
                    apiName,
                    "${call.request().method} ${call.request().url}",
                    request.toString(),
                    "-",
                    localizedMessage,
                    DataRepository.accessToken.value ?: "",
                    DataRepository.pushToken.value ?: ""
                )
                outcome(Outcome.Failure("Error", localizedMessage))
            }
        })
    }
}
