/*
 * Fetches the payment types from the CRM backend, stores them in CRMManager's saved data and
 * reports the result through a callback. request turns the shared params into query parameters and
 * enqueues the Retrofit GET. On success the response's list replaces apiData.paymentTypes, which
 * saveData then persists. On an HTTP error the error body is parsed for its message, details and
 * code, logged to SnapshotManager and Snapshot, and mapped to a user-facing Outcome.Failure, with
 * a generic failure when parsing breaks. Transport failures go through onFailure instead.
 */
package com.norlelio.mall.trx.manager_crm.api

import com.norlelio.common72.Snapshot
import com.norlelio.mall.trx.manager_crm.CRMManager
import com.norlelio.mall.trx.manager_crm.PaymentType
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.services.DataRepository
import com.norlelio.mall.trx.tools.logError
import com.norlelio.mall.trx.tools.toQueryMap
import com.norlelio.snapshot.SnapshotManager
import kotlinx.serialization.Serializable
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.QueryMap

object CRMGetPaymentTypeAPI {
    /**
     * The object's simple class name, used as the API label in the SnapshotManager and Snapshot
     * log calls.
     */
    private val apiName = CRMGetPaymentTypeAPI.javaClass.simpleName
    private val manager = CRMManager.retrofit.create(CRMGetPaymentTypeAPI.Interface::class.java)
    private val adapter = CRMManager.moshi.adapter(CRMGetPaymentTypeAPI.Parameter::class.java)
    /**
     * A public var shared by every call: callers may replace it before request, and the error
     * paths log whatever value it holds when the response arrives. The default asks for 1000
     * entries per page.
     */
    var params = CRMGetPaymentTypeAPI.Parameter(1000)

    fun request(outcome: (Outcome) -> Unit) {
        // Taken from a fixed depth of the current thread's stack trace and used only as the method
        // label passed to Snapshot.apiError.
        val methodName = Thread.currentThread().stackTrace[2].methodName
        // Params are serialized to a JSON string and then flattened into a query map, so each
        // Parameter field becomes a query parameter; the default gives per_page=1000.
        val jsonString = CRMGetPaymentTypeAPI.adapter.toJson(params)
        // enqueue is asynchronous, so outcome is called from these callbacks after request has
        // already returned.
        CRMGetPaymentTypeAPI.manager.api(jsonString.toQueryMap()).enqueue(object : Callback<CRMGetPaymentTypeAPI.Result> {
            override fun onResponse(call: Call<CRMGetPaymentTypeAPI.Result>, response: Response<CRMGetPaymentTypeAPI.Result>) {
                if (response.isSuccessful) {
                    val result = response.body()

                    // A successful response with no body clears the stored list instead of keeping
                    // the old one, and saveData persists it before success is reported.
                    CRMManager.apiData.paymentTypes = result?.data ?: emptyList()
                    CRMManager.saveData()

                    outcome(Outcome.Success())
                } else {
                    val cancelString = "Canceled"
                    val code2 = response.code()
                    val body = response.errorBody()
                    // The error body is read once into this string and reparsed as needed; when
                    // there is no body it is empty, which makes the JSON parsing throw into the
                    // catch.
                    val rawJsonString = body?.string() ?: ""
                    val method = response.raw().request.method
                    val url = response.raw().request.url.toString()

                    // failure takes the value of the last expression of the branch that runs,
                    // which is always an Outcome.Failure.
                    val failure = try {
                        val msg = JSONObject(rawJsonString).getString("error_message")
                        // isNull is true for both a missing key and a JSON null, so either case
                        // yields an empty array.
                        val errors = if (JSONObject(rawJsonString).isNull("error_details")) JSONArray() else JSONObject(rawJsonString).getJSONArray("error_details")

                        // Read before logging, so a missing code is logged once, by the catch.
                        val errorCode = JSONObject(rawJsonString).getString("error_code")

                        if (rawJsonString != cancelString) {
                            SnapshotManager.logError(
                                apiName,
                                "$method $url",
                                params.toString(),
                                code2.toString(),
                                rawJsonString,
                                DataRepository.accessToken.value ?: "",
                                DataRepository.pushToken.value ?: "")
                        }
                        Snapshot.apiError(code2, params, rawJsonString, msg, methodName, apiName)

                        // Maps the server's error_code to a title and message; codes not listed
                        // reach the else branch.
                        when(errorCode) {
                            "shopperExist" -> {
                                // Collects every error_field, and both mobile and email together
                                // give the combined message. Otherwise only the first detail
                                // decides; for example, details for email then name give "Email
                                // Already In Use". A detail without error_field throws into the
                                // catch.
                                if (errors.length() > 0) {
                                    val errorFields = ArrayList<String>()
                                    for(index in 0 until errors.length()) errorFields.add(JSONObject(errors.get(index).toString()).getString("error_field"))
                                    if (errorFields.containsAll(listOf("mobile", "email"))) {
                                        Outcome.Failure("Phone Number and Email Already In Use", "Please use another number and email or try signing in instead.", code2, JSONObject(rawJsonString).getString("error_code"))
                                    } else {
                                        val errorField = JSONObject(errors.get(0).toString()).getString("error_field")
                                        if (errorField == "mobile") Outcome.Failure("Phone Number Already In Use.", "Please use another number or try signing in instead.", code2, JSONObject(rawJsonString).getString("error_code"))
                                        else if (errorField == "email") Outcome.Failure("Email Already In Use", "Please use another email or try signing in instead.", code2, JSONObject(rawJsonString).getString("error_code"))
                                        else Outcome.Failure("Error encountered", JSONObject(errors.get(0).toString()).getString("error_message"), code2, JSONObject(rawJsonString).getString("error_code"))
                                    }
                                } else Outcome.Failure("Error", msg, code2, JSONObject(rawJsonString).getString("error_code"))
                            }
                            "mobileOtpNotMatched" -> Outcome.Failure("Invalid OTP", "The OTP entered is incorrect.", code2, JSONObject(rawJsonString).getString("error_code"))
                            "mobileOtpExpired" -> Outcome.Failure("Invalid OTP", "The OTP entered is incorrect.", code2, JSONObject(rawJsonString).getString("error_code"))
                            "paramValidationFailed" -> {
                                // Only the first detail is examined, and only the refresh_token
                                // case passes the field name as an extra argument.
                                if (errors.length() > 0) {
                                    val errorJson = errors.get(0).toString()
                                    val errorField = JSONObject(errorJson).getString("error_field")
                                    if (errorField == "otp") Outcome.Failure("Invalid OTP", "The OTP entered is incorrect.", code2, JSONObject(rawJsonString).getString("error_code"))
                                    else if (errorField == "refresh_token") Outcome.Failure("Session expired", JSONObject(errorJson).getString("error_message"), code2, JSONObject(rawJsonString).getString("error_code"), errorField)
                                    else Outcome.Failure("Error", JSONObject(errorJson).getString("error_message"), code2, JSONObject(rawJsonString).getString("error_code"))
                                } else Outcome.Failure("Error", msg, code2, JSONObject(rawJsonString).getString("error_code"))
                            }
                            "wrongUsernameOrPassword" -> Outcome.Failure("The phone number or password is invalid", "Please check and try again.", code2, JSONObject(rawJsonString).getString("error_code"))
                            "otpExpired" -> Outcome.Failure("Invalid OTP", "The OTP entered is incorrect.", code2, JSONObject(rawJsonString).getString("error_code"))
                            else -> {
                                // Unlisted codes are logged under the tag parseProdigiousError
                                // before the server's own message is returned.
                                Throwable(msg).logError("parseProdigiousError")
                                Outcome.Failure("Error", msg, code2, JSONObject(rawJsonString).getString("error_code"))
                            }
                        }
                    } catch (e: Throwable) {
                        // Catches non-JSON bodies, missing keys and anything thrown by the logging
                        // calls above, so every error response still produces a failure.
                        e.logError("parseProdigiousError")

                        // A body of exactly Canceled is not sent to SnapshotManager, though
                        // Snapshot.apiError below still records it.
                        if (rawJsonString != cancelString) {
                            SnapshotManager.logError(
                                apiName,
                                "$method $url",
                                params.toString(),
                                code2.toString(),
                                rawJsonString,
                                DataRepository.accessToken.value ?: "",
                                DataRepository.pushToken.value ?: "")
                        }
                        Snapshot.apiError(code2, params, rawJsonString, "Unknown Error", methodName, apiName)
                        // No error code is available here, so the failure carries only the HTTP
                        // status and the exception's message.
                        Outcome.Failure("Unknown Error", e.localizedMessage, code2)
                    }
                    outcome(failure)
                }
            }

            override fun onFailure(call: Call<CRMGetPaymentTypeAPI.Result>, throwable: Throwable) {
                // localizedMessage may be null, in which case the throwable's toString is logged
                // and shown instead.
                val message = throwable.localizedMessage ?: throwable.toString()
                // There is no HTTP status for a transport failure, so "-" is logged in its place;
                // Snapshot.apiError is not called on this path.
                SnapshotManager.logError(
                    apiName,
                    "${call.request().method} ${call.request().url.toString()}",
                    params.toString(),
                    "-",
                    message,
                    DataRepository.accessToken.value ?: "",
                    DataRepository.pushToken.value ?: "")
                outcome(Outcome.Failure("Error", message))
            }
        })
    }

    /**
     * Its property name is used as the query key, so renaming per_page changes the request.
     */
    @Serializable
    data class Parameter(var per_page: Int?)

    /**
     * Shape of the success body: the payment types sit under data.
     */
    data class Result(
        val data: List<PaymentType>
    )

    interface Interface {
        /**
         * Resolved against the base URL of CRMManager.retrofit.
         */
        @GET("v1/payments")
        fun api(@QueryMap params: Map<String, String>): Call<Result>
    }
}
