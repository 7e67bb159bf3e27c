/*
 * Fetches the shopper's voucher wallet transactions from the CRM backend through Retrofit, stores
 * them in CRMManager.apiData, persists them, and reports an Outcome to the caller. The mutable
 * params object is turned into JSON by Moshi and then into a query map on each call, so whatever
 * page and per_page it holds when request() runs is what gets sent. A successful response replaces
 * the stored list. An HTTP error body is parsed as JSON into a user-facing Outcome.Failure and
 * logged to SnapshotManager and Snapshot, while transport errors go through onFailure. The
 * callback runs after enqueue returns, so outcome is delivered asynchronously.
 */
package com.norlelio.mall.trx.manager_crm.api

import com.norlelio.common72.Snapshot
import com.norlelio.mall.trx.manager_crm.CRMManager
import com.norlelio.mall.trx.manager_crm.VoucherTransaction
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.services.DataRepository
import com.norlelio.mall.trx.tools.logError
import com.norlelio.mall.trx.tools.toQueryMap
import com.norlelio.snapshot.SnapshotManager
import com.squareup.moshi.Json
import kotlinx.serialization.Serializable
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.QueryMap

object CRMGetVoucherTransactionsAPI {
    /**
     * Simple name of this object, used as the tag in every error log and Snapshot entry written
     * below.
     */
    private val apiName = this.javaClass.simpleName
    interface Interface {
        /**
         * The path is resolved against the base URL configured on CRMManager.retrofit; every query
         * parameter comes from the map rather than from separate annotations.
         */
        @GET("v1/me/voucher_wallet/transactions")
        fun api(
            @QueryMap
            params: Map<String, String>
        ): Call<Result>
    }
    /**
     * Built once, when the object is first initialized, and reused by every request.
     */
    private val manager: Interface = CRMManager.retrofit.create(Interface::class.java)

    /**
     * Property names stay in snake_case because they become the query keys directly once Moshi
     * serializes them.
     */
    @Serializable
    data class Parameter(
        var page: Int?,
        var per_page: Int?,
    )
    /**
     * Only request() uses this adapter, to turn params into JSON before it becomes a query map.
     */
    private val adapter = CRMManager.moshi.adapter(Parameter::class.java)
    /**
     * Defaults to page 1 with 1000 items per page. The query is built from params at enqueue time,
     * but the error logs call params.toString() when the callback runs, so a change made in
     * between shows up in the logs and not in the request.
     */
    var params: Parameter = Parameter(page = 1, per_page = 1000)

    data class Result(
        val data: List<VoucherTransaction>,
        @Json(name = "current_page") val currentPage: Int
    )

    /**
     * Starts the call and returns at once; outcome is invoked later from whichever Retrofit
     * callback fires.
     */
    fun request(outcome: (Outcome) -> Unit) {
        // Element 0 is getStackTrace itself and element 1 is request, so index 2 is normally the
        // method that called request; that name is passed to Snapshot.apiError.
        val methodName = Thread.currentThread().stackTrace[2].methodName
        val callback = object : Callback<Result> {
            override fun onResponse(call: Call<Result>, response: Response<Result>) {
                // Retrofit counts only 2xx status codes as successful.
                if(response.isSuccessful) {
                    val result = response.body()
                    // A null body stores an empty list instead of keeping the old data, so the
                    // cache always reflects the latest successful call.
                    CRMManager.apiData.voucherTransactions = result?.data ?: emptyList()
                    // Runs after the assignment so the saved copy includes the new list.
                    CRMManager.saveData()
                    outcome(Outcome.Success())
                } else {
                    val code = response.code()
                    // The error body is read once into a string and parsed again below. A missing
                    // body gives an empty string, which JSONObject rejects, so control moves to
                    // the catch branch.
                    val errorBodyString = response.errorBody()?.string() ?: ""
                    val request = response.raw().request
                    // failure takes the value of whichever branch completes, try or catch.
                    val failure = try {
                        // error_message is required: if it is missing, getString throws and the
                        // result is "Unknown Error". If error_details is null or absent, isNull is
                        // true and details becomes an empty array.
                        JSONObject(errorBodyString).getString("error_message").let { errorMessage ->
                            (if(JSONObject(errorBodyString).isNull("error_details")) JSONArray() else JSONObject(errorBodyString).getJSONArray("error_details")).let { details ->

                                if(errorBodyString != "Canceled") {
                                    // Not logged when the body is literally "Canceled". Otherwise
                                    // the method, URL, params, status, body and both tokens are
                                    // recorded.
                                    SnapshotManager.logError(apiName, request.method + " " + request.url.toString(), params.toString(), code.toString(), errorBodyString, DataRepository.accessToken.value ?: "", DataRepository.pushToken.value ?: "")
                                }

                                Snapshot.apiError(code, params, errorBodyString, errorMessage, methodName, apiName)

                                // optString returns an empty string when error_code is absent, and
                                // that case falls through to the else branch.
                                JSONObject(errorBodyString).optString("error_code").let { errorCode ->
                                    when(errorCode) {
                                        "otpExpired" -> {
                                            Outcome.Failure("Invalid OTP", "The OTP entered is incorrect.", code, errorCode)
                                        }
                                        "wrongUsernameOrPassword" -> {
                                            Outcome.Failure("The phone number or password is invalid", "Please check and try again.", code, errorCode)
                                        }
                                        "shopperExist" -> {
                                            // With no details there is nothing to tell mobile from
                                            // email, so the generic message at the else branch is
                                            // used.
                                            if(details.length() > 0) {
                                                val fields = ArrayList<String>().apply {
                                                    repeat(details.length()) {
                                                        val error = details.get(it).toString()
                                                        // Each detail must be an object that has
                                                        // error_field. Any other shape throws and sends the
                                                        // whole response to the catch branch.
                                                        val field = JSONObject(error).getString("error_field")
                                                        add(field)
                                                    }
                                                }

                                                // For example, details
                                                // [{"error_field":"mobile"},{"error_field":"email"}]
                                                // gives the combined message. If only one of the two
                                                // is present, just the first detail decides.
                                                if(fields.containsAll(listOf("mobile", "email"))) {
                                                    Outcome.Failure(
                                                        "Phone Number and Email Already In Use",
                                                        "Please use another number and email or try signing in instead.",
                                                        code,
                                                        errorCode
                                                    )
                                                } else {
                                                    (details.get(0).toString()).let { error ->
                                                        JSONObject(error).getString("error_field").let { field ->
                                                            when (field) {
                                                                "mobile" -> {
                                                                    Outcome.Failure(
                                                                        "Phone Number Already In Use.",
                                                                        "Please use another number or try signing in instead.",
                                                                        code,
                                                                        errorCode
                                                                    )
                                                                }
                                                                "email" -> {
                                                                    Outcome.Failure(
                                                                        "Email Already In Use",
                                                                        "Please use another email or try signing in instead.",
                                                                        code,
                                                                        errorCode
                                                                    )
                                                                }
                                                                else -> {
                                                                    // For any other field, the first detail's own
                                                                    // error_message becomes the message shown to the
                                                                    // user.
                                                                    Outcome.Failure(
                                                                        "Error encountered",
                                                                        JSONObject(error).getString("error_message"),
                                                                        code,
                                                                        errorCode
                                                                    )
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            } else {
                                                Outcome.Failure("Error", errorMessage, code, errorCode)
                                            }
                                        }
                                        "paramValidationFailed" -> {
                                            // Only the first detail is examined, even when the
                                            // server returns several.
                                            if(details.length() > 0) {
                                                (details.get(0).toString()).let { error ->
                                                    JSONObject(error).getString("error_field").let { field ->
                                                        when (field) {
                                                            "otp" -> {
                                                                Outcome.Failure("Invalid OTP", "The OTP entered is incorrect.", code, errorCode)
                                                            }
                                                            "refresh_token" -> {
                                                                // This is the only Failure in the file that also
                                                                // carries the field name as a fifth argument.
                                                                Outcome.Failure(
                                                                    "Session expired",
                                                                    JSONObject(error).getString("error_message"),
                                                                    code,
                                                                    errorCode,
                                                                    field
                                                                )
                                                            }
                                                            else -> {
                                                                Outcome.Failure(
                                                                    "Error",
                                                                    details.get(0).toString().let { d ->
                                                                        JSONObject(d).getString("error_message")
                                                                    },
                                                                    code,
                                                                    errorCode
                                                                )
                                                            }
                                                        }
                                                    }

                                                }
                                            } else {
                                                Outcome.Failure("Error", errorMessage, code, errorCode)
                                            }
                                        }
                                        "mobileOtpNotMatched" -> {
                                            Outcome.Failure("Invalid OTP", "The OTP entered is incorrect.", code, errorCode)
                                        }
                                        "mobileOtpExpired" -> {
                                            Outcome.Failure("Invalid OTP", "The OTP entered is incorrect.", code, errorCode)
                                        }
                                        else -> {
                                            // An unrecognized error code is logged as a Throwable
                                            // so it can be traced, and the server's message is
                                            // passed through.
                                            Throwable(errorMessage).logError("parseProdigiousError")
                                            Outcome.Failure("Error", errorMessage, code, errorCode)
                                        }
                                    }
                                }
                            }
                        }
                    } catch(exception: Throwable) {
                        // This catches malformed or non-JSON bodies as well as missing required
                        // keys anywhere in the parsing above.
                        exception.logError("parseProdigiousError")

                        if(errorBodyString != "Canceled") {
                            SnapshotManager.logError(apiName, request.method + " " + request.url.toString(), params.toString(), code.toString(), errorBodyString, DataRepository.accessToken.value ?: "", DataRepository.pushToken.value ?: "")
                        }

                        Snapshot.apiError(code, params, errorBodyString, "Unknown Error", methodName, apiName)

                        // No error code is attached here, and localizedMessage may be null.
                        Outcome.Failure("Unknown Error", exception.localizedMessage, code)
                    }

                    // Each onResponse invokes outcome exactly once, with a value from either the
                    // parsed path or the catch path.
                    outcome(failure)
                }
            }

            override fun onFailure(call: Call<Result>, t: Throwable) {
                // There is no HTTP response here, so "-" is logged in place of a status code and
                // nothing is sent to Snapshot.apiError.
                SnapshotManager.logError(apiName, call.request().method + " " + call.request().url.toString(), params.toString(), "-", t.localizedMessage ?: t.toString(), DataRepository.accessToken.value ?: "", DataRepository.pushToken.value ?: "")

                outcome(Outcome.Failure("Error", t.localizedMessage))
            }
        }
        // Moshi leaves out null properties by default, so a null page or per_page is not written
        // into the JSON.
        val query = adapter.toJson(params).toQueryMap()
        // enqueue runs the call asynchronously and delivers the result to the callback above.
        manager.api(query).enqueue(callback)
    }
}
