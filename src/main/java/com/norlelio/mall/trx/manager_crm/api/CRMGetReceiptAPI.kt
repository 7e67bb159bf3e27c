/*
 * Fetches one receipt by id over Retrofit and reports the result to the caller through an Outcome
 * callback. The call is enqueued asynchronously. On success the fetched receipt replaces its
 * matching entry in the cached receipt list, which is then stored in CRMManager.apiData and saved.
 * Transport failures and non-2xx responses are logged through SnapshotManager together with the
 * current access and push tokens. HTTP error bodies are parsed as JSON and turned into a titled
 * Outcome.Failure chosen by error_code. The Retrofit service is built when the object first
 * initializes, so CRMManager.retrofit must be usable by then.
 */
package com.norlelio.mall.trx.manager_crm.api

import com.norlelio.common72.Snapshot
import com.norlelio.mall.trx.manager_crm.CRMManager
import com.norlelio.mall.trx.manager_crm.Receipt
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.services.DataRepository
import com.norlelio.mall.trx.tools.logError
import com.norlelio.snapshot.SnapshotManager
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path

object CRMGetReceiptAPI {

    /**
     * Runtime simple class name of this object, passed as the API label to every SnapshotManager
     * and Snapshot log call below.
     */
    private val apiName = this.javaClass.simpleName

    interface Interface {
        /**
         * The leading slash makes Retrofit resolve this path against the host root of the base
         * URL, dropping any path the base URL carries; receiptId is substituted and URL-encoded.
         */
        @GET("/v1/me/receipts/{receiptId}")
        fun api(
            @Path("receiptId") receiptId: String,
        ): Call<Receipt>
    }

    /**
     * Created once when the object initializes and reused for every request.
     */
    private val manager = CRMManager.retrofit.create(Interface::class.java)

    /**
     * Returns immediately; outcome is invoked later from the Retrofit callback, not on the calling
     * stack.
     */
    fun request(receiptId: String, outcome: (Outcome) -> Unit) {

        // Read before enqueue because the callback runs after the caller's frames are gone. Which
        // frame index 2 names depends on the runtime's stack layout; it is kept only for
        // Snapshot.apiError.
        val functionName = Thread.currentThread().stackTrace[2].methodName

        manager.api(
            receiptId = receiptId,
        ).enqueue(object : Callback<Receipt> {
            // Reached when no usable HTTP response arrives, such as network errors, cancellation
            // or a failure converting the body.
            override fun onFailure(call: Call<Receipt>, t: Throwable) {

                val method = call.request().method
                val url = call.request().url.toString()
                // localizedMessage can be null, so it falls back to toString, which includes the
                // exception class name.
                val e = t.localizedMessage ?: t.toString()
                // Missing tokens are logged as empty strings rather than skipped.
                val at = DataRepository.accessToken.value ?: ""
                val pt = DataRepository.pushToken.value ?: ""

                SnapshotManager.logError(
                    apiName,
                    "$method $url",
                    "receiptId: $receiptId",
                    "-",
                    e,
                    at,
                    pt
                )

                outcome(Outcome.Failure("Error", e))
            }

            override fun onResponse(call: Call<Receipt>, response: Response<Receipt>) {
                // isSuccessful covers HTTP 200–299 only; every other code goes to the error
                // parsing branch.
                if (response.isSuccessful) {

                    // A null body reports Success without touching the cache. The cached map's
                    // values are copied into a list in map iteration order. If there is no cached
                    // map, or no entry with this id, nothing is stored. For example, with cached
                    // ids [a, b, c], fetching b overwrites position 1 and keeps the order.
                    response.body()?.let { r ->
                        DataRepository.receipts.value?.values?.toMutableList()?.let { l ->
                            val index = l.indexOfFirst { re -> re.id == receiptId }
                            if (index >= 0) {
                                l[index] = r
                                // The whole rebuilt list is assigned, so ordering follows the
                                // cached map's value order from above.
                                CRMManager.apiData.receipts = l
                                CRMManager.saveData()
                            }
                        }
                    }

                    // Success carries no receipt; callers see the new data only through the
                    // updated cache.
                    outcome(Outcome.Success())
                } else {

                    val code = response.code()
                    // The error body can be read only once, so it is captured here as a string and
                    // re-parsed wherever needed; an absent body becomes an empty string.
                    val errorBody = response.errorBody()?.string() ?: ""
                    val method = response.raw().request.method
                    val url = response.raw().request.url.toString()
                    // Tracks whether both log calls in the try block have already run, so the
                    // catch block does not log the same failure again.
                    var logged = false

                    outcome(
                        try {

                            // Throws if the body is not a JSON object or lacks error_message,
                            // which sends control to the catch block and yields "Unknown Error".
                            val errorMessage = JSONObject(errorBody)
                                .getString("error_message")
                            // org.json isNull is true both when the key is missing and when it
                            // holds JSON null, so either case gives an empty details array.
                            val errorDetails = if (JSONObject(errorBody).isNull("error_details")) {
                                JSONArray()
                            } else {
                                JSONObject(errorBody).getJSONArray("error_details")
                            }

                            if (errorBody != "Canceled") {
                                val at = DataRepository.accessToken.value ?: ""
                                val pt = DataRepository.pushToken.value ?: ""

                                SnapshotManager.logError(
                                    apiName,
                                    "$method $url",
                                    "null",
                                    code.toString(),
                                    errorBody,
                                    at,
                                    pt
                                )
                            }
                            // Runs for every parsed error body, after the SnapshotManager log.
                            Snapshot.apiError(
                                code,
                                null,
                                errorBody,
                                errorMessage,
                                functionName,
                                apiName
                            )
                            // Set only after both log calls succeed. A later exception while
                            // mapping error_code, such as a missing error_field, then reaches the
                            // catch block without logging twice.
                            logged = true

                            // Map the API error code to a user-facing failure
                            when (JSONObject(errorBody).getString("error_code")) {
                                "otpExpired", "mobileOtpNotMatched", "mobileOtpExpired" -> {
                                    // Three distinct OTP error codes share one message; the raw
                                    // error_code is still passed so callers can tell them apart.
                                    Outcome.Failure(
                                        "Invalid OTP",
                                        "The OTP entered is incorrect.",
                                        code,
                                        JSONObject(errorBody).getString("error_code")
                                    )
                                }
                                "wrongUsernameOrPassword" -> {
                                    // Credential error with a fixed message; the server's
                                    // error_message is not shown.
                                    Outcome.Failure(
                                        "The phone number or password is invalid",
                                        "Please check and try again.",
                                        code,
                                        JSONObject(errorBody).getString("error_code")
                                    )
                                }
                                "paramValidationFailed" -> {
                                    // Only the first entry of error_details decides the message;
                                    // later entries are ignored.
                                    if (errorDetails.length() > 0) {
                                        val firstError = errorDetails.get(0).toString()
                                        // Throws if the first detail lacks error_field, which
                                        // makes the result "Unknown Error". The refresh_token case
                                        // additionally passes the field name as a fifth argument.
                                        when (JSONObject(firstError).getString("error_field")) {
                                            "otp" -> Outcome.Failure(
                                                "Invalid OTP",
                                                "The OTP entered is incorrect.",
                                                code,
                                                JSONObject(errorBody).getString("error_code"),
                                            )
                                            "refresh_token" -> Outcome.Failure(
                                                "Session expired",
                                                JSONObject(firstError).getString("error_message"),
                                                code,
                                                JSONObject(errorBody).getString("error_code"),
                                                JSONObject(firstError).getString("error_field"),
                                            )
                                            else -> Outcome.Failure(
                                                "Error",
                                                JSONObject(firstError).getString("error_message"),
                                                code,
                                                JSONObject(errorBody).getString("error_code"),
                                            )
                                        }
                                    } else {
                                        // With no details, the top-level error_message from the
                                        // body is used.
                                        Outcome.Failure(
                                            "Error",
                                            errorMessage,
                                            code,
                                            JSONObject(errorBody).getString("error_code")
                                        )
                                    }
                                }
                                "shopperExist" -> {
                                    if (errorDetails.length() > 0) {
                                        val arrayList = ArrayList<String>()
                                        // Collects error_field from every detail entry. Each entry
                                        // is serialized and re-parsed as its own JSONObject.
                                        for (i in 0 until errorDetails.length()) {
                                            arrayList.add(
                                                JSONObject(
                                                    errorDetails.get(i).toString()
                                                ).getString("error_field")
                                            )
                                        }

                                        // Order does not matter here: details with fields [email,
                                        // mobile] or [mobile, email, name] both give the combined
                                        // message.
                                        if (arrayList.containsAll(listOf("mobile", "email"))) {
                                            Outcome.Failure(
                                                "Phone Number and Email Already In Use",
                                                "Please use another number and email or try signing in instead.",
                                                code,
                                                JSONObject(errorBody).getString("error_code"),
                                            )
                                        } else {
                                            // Otherwise the first entry decides. For example,
                                            // [email, name] gives "Email Already In Use", and
                                            // [name, mobile] falls to the generic branch with the
                                            // first entry's message.
                                            val firstError = errorDetails.get(0).toString()
                                            when (JSONObject(firstError).getString("error_field")) {
                                                "mobile" -> Outcome.Failure(
                                                    "Phone Number Already In Use.",
                                                    "Please use another number or try signing in instead.",
                                                    code,
                                                    JSONObject(errorBody).getString("error_code"),
                                                )
                                                "email" -> Outcome.Failure(
                                                    "Email Already In Use",
                                                    "Please use another email or try signing in instead.",
                                                    code,
                                                    JSONObject(errorBody).getString("error_code"),
                                                )
                                                else -> Outcome.Failure(
                                                    "Error encountered",
                                                    JSONObject(firstError).getString("error_message"),
                                                    code,
                                                    JSONObject(errorBody).getString("error_code"),
                                                )
                                            }
                                        }
                                    } else {
                                        // An empty details list falls back to the top-level
                                        // error_message.
                                        Outcome.Failure(
                                            "Error",
                                            errorMessage,
                                            code,
                                            JSONObject(errorBody).getString("error_code")
                                        )
                                    }
                                }
                                else -> null
                            } ?: run {
                                // Reached only for an error_code the when does not map, since
                                // every named branch returns a non-null Failure. For example, an
                                // unlisted code yields Failure("Error", errorMessage, code,
                                // thatCode) and records the message under the parse-failure tag.
                                Throwable(errorMessage).logError("parseProdigiousError")
                                Outcome.Failure(
                                    "Error",
                                    errorMessage,
                                    code,
                                    JSONObject(errorBody).getString("error_code")
                                )
                            }
                        } catch (e: Throwable) {

                            // Catches JSON parse errors from any step above, and also exceptions
                            // thrown by the logging calls themselves.
                            e.logError("parseProdigiousError")

                            // A body of exactly "Canceled" skips the SnapshotManager log, but
                            // Snapshot.apiError below still runs because logged is false.
                            if (errorBody != "Canceled" && !logged) {
                                val at = DataRepository.accessToken.value ?: ""
                                val pt = DataRepository.pushToken.value ?: ""

                                SnapshotManager.logError(
                                    apiName,
                                    "$method $url",
                                    "null",
                                    code.toString(),
                                    errorBody,
                                    at,
                                    pt
                                )
                            }
                            // Keeps Snapshot.apiError to at most one call per failed response.
                            if (!logged) Snapshot.apiError(
                                code,
                                null,
                                errorBody,
                                "Unknown Error",
                                functionName,
                                apiName
                            )
                            // No error code is passed, and e.localizedMessage may be null.
                            Outcome.Failure(
                                "Unknown Error",
                                e.localizedMessage,
                                code
                            )
                        }
                    )
                }
            }
        })
    }
}
