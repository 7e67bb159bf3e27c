/*
 * Fetches the signed-in shopper's voucher wallet over Retrofit and reports the result to the
 * caller through a single Outcome callback. request serializes the shared params with Moshi into a
 * query map and enqueues the call. On success it replaces CRMManager.apiData.vouchers and persists
 * them with saveData. On an HTTP error it parses the JSON body for error_message, error_details
 * and error_code, reports the failure to SnapshotManager and Snapshot, then maps the error code to
 * a user-facing Failure, falling back to "Unknown Error" when parsing fails.
 */
package com.norlelio.mall.trx.manager_crm.api

import com.norlelio.common72.Snapshot
import com.norlelio.mall.trx.manager_crm.CRMManager
import com.norlelio.mall.trx.manager_crm.Voucher
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.services.DataRepository
import com.norlelio.mall.trx.tools.logError
import com.norlelio.mall.trx.tools.toQueryMap
import com.norlelio.snapshot.SnapshotManager
import com.squareup.moshi.Json
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.QueryMap

object CRMGetVoucherWalletsAPI {

    /**
     * Retrofit endpoint whose query string is built entirely from the serialized Parameter, so
     * each serialized property becomes one query entry.
     */
    interface Interface {
        @GET("v1/me/voucher_wallet")
        fun api(
            @QueryMap params: Map<String, String>
        ): Call<Result>
    }

    /**
     * Only vouchers is stored by request; totalVoucherValue is parsed from total_voucher_value but
     * then ignored.
     */
    data class Result(
        @Json(name = "total_voucher_value") val totalVoucherValue: Int,
        val vouchers: List<Voucher>
    )

    /**
     * The property name per_page is used as written, so it is also the query key sent to the
     * server.
     */
    @kotlinx.serialization.Serializable
    data class Parameter (
        var per_page: Int?
    )

    /**
     * Resolves to the object's simple class name and labels every error report sent from this API.
     */
    private val apiName = this.javaClass.simpleName
    /**
     * Built once, when the object is first accessed, so CRMManager.retrofit must already be
     * configured by then.
     */
    private val manager = CRMManager.retrofit.create(Interface::class.java)
    private val adapter = CRMManager.moshi.adapter(Parameter::class.java)

    /**
     * Shared mutable state: it is read when the request is serialized and again inside the
     * callbacks for logging, so changing it while a call is in flight makes the logged params
     * differ from the ones sent.
     */
    var params = Parameter(per_page = 1000)

    fun request(outcome: (Outcome) -> Unit) {

        // Name of the caller, reported along with API errors
        val methodName = Thread.currentThread().stackTrace[2].methodName

        val callback = object : Callback<Result> {
            override fun onFailure(call: Call<Result>, t: Throwable) {
                // localizedMessage can be null, so toString keeps the reported message non-null.
                val errorMessage = t.localizedMessage ?: t.toString()
                SnapshotManager.logError(
                    apiName,
                    "${call.request().method} ${call.request().url}",
                    params.toString(),
                    "-",
                    errorMessage,
                    DataRepository.accessToken.value ?: "",
                    DataRepository.pushToken.value ?: ""
                )
                // No HTTP status exists on a transport failure, so this Failure carries no code.
                outcome(Outcome.Failure("Error", errorMessage))
            }

            override fun onResponse(call: Call<Result>, response: Response<Result>) {
                outcome(
                    if (response.isSuccessful) {
                        val result = response.body()

                        with(CRMManager.apiData) {
                            // A null body clears the stored list to empty rather than keeping the
                            // previous vouchers.
                            vouchers = result?.vouchers ?: listOf()
                        }
                        // Runs after the assignment so the persisted copy matches the new
                        // vouchers.
                        CRMManager.saveData()
                        Outcome.Success()
                    } else {
                        val code = response.code()
                        // The error body can be consumed only once, so its text is kept here and
                        // parsed into fresh JSONObjects as needed; a missing body becomes an empty
                        // string.
                        val rawResult = response.errorBody()?.string().orEmpty()
                        var rawErrorCode: String? = null
                        var reported = false

                        try {
                            // Throws if the body is not a JSON object or lacks error_message, for
                            // example an empty body, sending control to the catch with reported
                            // still false.
                            val rawError = JSONObject(rawResult).getString("error_message")

                            // An absent or null error_details becomes an empty array, so the
                            // length checks below fall back to rawError.
                            val errorFields = if (JSONObject(rawResult).isNull("error_details"))
                                JSONArray()
                            else
                                JSONObject(rawResult).getJSONArray("error_details")

                            if (rawResult != "Canceled")
                                SnapshotManager.logError(
                                    apiName,
                                    "${response.raw().request.method} ${response.raw().request.url}",
                                    params.toString(),
                                    code.toString(),
                                    rawResult,
                                    DataRepository.accessToken.value ?: "",
                                    DataRepository.pushToken.value ?: ""
                                )

                            // Snapshot.apiError runs before error_code is read, so a body missing
                            // error_code is reported here and not again from the catch.
                            Snapshot.apiError(code, params, rawResult, rawError, methodName, apiName)
                            // Marks that both reports were sent, so the catch does not send them
                            // again.
                            reported = true

                            // Throws when error_code is missing; the catch then returns "Unknown
                            // Error" without a second report.
                            rawErrorCode = JSONObject(rawResult).getString("error_code")

                            // The when is an expression, and its value is the Outcome handed to
                            // the caller.
                            when (rawErrorCode) {
                                "mobileOtpExpired"          -> Outcome.Failure("Invalid OTP", "The OTP entered is incorrect.", code, rawErrorCode)
                                "mobileOtpNotMatched"       -> Outcome.Failure("Invalid OTP", "The OTP entered is incorrect.", code, rawErrorCode)
                                "wrongUsernameOrPassword"   -> Outcome.Failure("The phone number or password is invalid", "Please check and try again.", code, rawErrorCode)
                                "otpExpired"                -> Outcome.Failure("Invalid OTP", "The OTP entered is incorrect.", code, rawErrorCode)

                                "shopperExist" -> {
                                    if (errorFields.length() > 0) {
                                        val errorList = mutableListOf<String>()
                                        // Collects every error_field; an entry lacking that key
                                        // throws, and control goes to the catch.
                                        for (i in 0 until errorFields.length()) {
                                            val jsonObjectKeyValue = errorFields.get(i).toString()
                                            val errorField: String = JSONObject(jsonObjectKeyValue).getString("error_field")
                                            errorList.add(errorField)
                                        }

                                        // Order and duplicates are ignored, so details listing
                                        // email then mobile also produce the combined message.
                                        if (errorList.containsAll(listOf("mobile", "email"))) {
                                            Outcome.Failure("Phone Number and Email Already In Use", "Please use another number and email or try signing in instead.", code, rawErrorCode)
                                        } else {
                                            // Otherwise only the first entry decides the message:
                                            // with fields name then email, the generic message
                                            // with name's error_message is returned.
                                            val jsonObjectKeyValue = errorFields.get(0).toString()
                                            val errorField: String? = JSONObject(jsonObjectKeyValue).getString("error_field")

                                            if (errorField == "mobile")
                                                Outcome.Failure("Phone Number Already In Use.", "Please use another number or try signing in instead.", code, rawErrorCode)
                                            else if (errorField == "email")
                                                Outcome.Failure("Email Already In Use", "Please use another email or try signing in instead.", code, rawErrorCode)
                                            else
                                                Outcome.Failure("Error encountered", JSONObject(jsonObjectKeyValue).getString("error_message"), code, rawErrorCode)
                                        }

                                    } else
                                        Outcome.Failure("Error", rawError, code, rawErrorCode)
                                }

                                "paramValidationFailed" -> {
                                    if (errorFields.length() > 0) {
                                        val jsonObjectKeyValue = errorFields.get(0).toString()
                                        val errorField: String? = JSONObject(jsonObjectKeyValue).getString("error_field")

                                        // Only the first detail entry is inspected, just as in the
                                        // shopperExist branch.
                                        if (errorField == "otp")
                                            Outcome.Failure("Invalid OTP", "The OTP entered is incorrect.", code, rawErrorCode)
                                        else if(errorField == "refresh_token"){
                                            // The extra errorField argument lets callers tell an
                                            // expired refresh token apart from other validation
                                            // errors.
                                            Outcome.Failure("Session expired", JSONObject(jsonObjectKeyValue).getString("error_message"), code, rawErrorCode, errorField)
                                        } else
                                            Outcome.Failure("Error", JSONObject(jsonObjectKeyValue).getString("error_message"), code, rawErrorCode)

                                    } else
                                        Outcome.Failure("Error", rawError, code, rawErrorCode)
                                }

                                else -> {
                                    // Unmapped error codes are also logged locally, not just
                                    // returned as a Failure.
                                    Throwable(rawError).logError("parseProdigiousError")
                                    Outcome.Failure("Error", rawError, code, rawErrorCode)
                                }
                            }
                        } catch (e: Throwable) {
                            // Every parse failure lands here, including a missing error_message, a
                            // missing error_code or a malformed detail entry.
                            e.logError("parseProdigiousError")

                            if (!reported && rawResult != "Canceled")
                                SnapshotManager.logError(
                                    apiName,
                                    "${response.raw().request.method} ${response.raw().request.url}",
                                    params.toString(),
                                    code.toString(),
                                    rawResult,
                                    DataRepository.accessToken.value ?: "",
                                    DataRepository.pushToken.value ?: ""
                                )

                            if (!reported)
                                Snapshot.apiError(code, params,  rawResult, "Unknown Error", methodName, apiName)

                            // Keeps the HTTP code but has no error code, because it could not be
                            // read.
                            Outcome.Failure("Unknown Error", e.localizedMessage, code)
                        }
                    }
                )
            }
        }

        // Serialized at call time, so the current contents of params are what gets sent.
        val json = adapter.toJson(params)
        // enqueue returns immediately, and outcome is invoked later from one of the callbacks,
        // never before request returns.
        manager.api(json.toQueryMap()).enqueue(callback)
    }
}
