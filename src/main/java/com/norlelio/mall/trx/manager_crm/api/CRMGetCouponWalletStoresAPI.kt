/*
 * Fetches, via Retrofit, the stores attached to one coupon in the user's coupon wallet and hands
 * either the store list or a failure to a caller-supplied callback. request serialises the shared
 * params object into a query map and enqueues the call asynchronously. A non-2xx response has its
 * JSON error body parsed to pick a user-facing Outcome.Failure, with the error also logged to
 * SnapshotManager and Snapshot. A transport failure goes through onFailure and gets a generic
 * failure. params is one mutable object-level field, so changing it affects every later request
 * and its logging.
 */
package com.norlelio.mall.trx.manager_crm.api

import com.norlelio.common72.Snapshot
import com.norlelio.mall.trx.manager_crm.CRMManager
import com.norlelio.mall.trx.manager_crm.Store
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
import retrofit2.http.Path
import retrofit2.http.QueryMap

object CRMGetCouponWalletStoresAPI {
    interface Interface {
        /**
         * The path placeholder takes the coupon serial passed to request; the query map is built
         * from params.
         */
        @GET("v1/me/coupon_wallet/coupon/{coupon_serial_no}/stores")
        fun api(@Path("coupon_serial_no") couponSerialNo: String, @QueryMap params: Map<String, String?>): Call<Result>
    }
    @Serializable
    data class Parameter(var per_page: Int?)
    @Serializable
    data class Result(val data: List<Store>)

    /**
     * Built once, on first access to the object, from CRMManager's shared Retrofit and Moshi
     * instances.
     */
    private val manager = CRMManager.retrofit.create(Interface::class.java)
    private val adapter = CRMManager.moshi.adapter(Parameter::class.java)

    private val apiName : String = this::class.java.simpleName
    /**
     * Defaults to per_page 1000; it is read both when building the query and when logging errors.
     */
    var params: Parameter = Parameter(1000)

    fun request(couponId: String, outcome: (List<Store>?, Outcome) -> Unit) {
        // Takes a frame's method name from the current stack for Snapshot.apiError; which method
        // that is depends on the runtime's frame layout.
        val functionName = Thread.currentThread().stackTrace[2].methodName
        manager.api(couponId, adapter.toJson(params).toQueryMap()).enqueue(object :
            Callback<Result> {
            override fun onResponse(call: Call<Result>, response: Response<Result>) {
                if (response.isSuccessful) {
                    // A successful response with no body yields a null list alongside Success.
                    outcome(response.body()?.data, Outcome.Success())
                } else {
                    val code = response.code()
                    // The error body can be read only once; an absent body becomes an empty
                    // string, which fails JSON parsing and lands in the catch.
                    val errorBody = response.errorBody()?.string() ?: ""
                    val method = response.raw().request.method
                    val url = response.raw().request.url.toString()
                    // Any parsing failure of the error body ends up as an "Unknown Error"
                    val failure = try {
                        // getString throws if error_message is missing, which also routes to the
                        // Unknown Error branch.
                        val errorMessage = JSONObject(errorBody).getString("error_message")
                        // isNull is true for both a missing key and an explicit JSON null, so
                        // either gives an empty details array.
                        val errorDetails = if (JSONObject(errorBody).isNull("error_details")) {
                            JSONArray()
                        } else {
                            JSONObject(errorBody).getJSONArray("error_details")
                        }
                        // Read before logging, so a missing code is logged once, by the catch.
                        val errorCode = JSONObject(errorBody).getString("error_code")
                        if (errorBody != "Canceled") {
                            SnapshotManager.logError(apiName, "$method $url", params.toString(), code.toString(), errorBody, DataRepository.accessToken.value ?: "", DataRepository.pushToken.value ?: "")
                        }
                        Snapshot.apiError(code, params, errorBody, errorMessage, functionName, apiName)
                        // The value of this when becomes failure.
                        when (errorCode) {
                            "otpExpired", "mobileOtpNotMatched", "mobileOtpExpired" ->
                                Outcome.Failure("Invalid OTP", "The OTP entered is incorrect.", code, errorCode)
                            "wrongUsernameOrPassword" ->
                                Outcome.Failure("The phone number or password is invalid", "Please check and try again.", code, errorCode)
                            "paramValidationFailed" -> if (errorDetails.length() > 0) {
                                val err = errorDetails.get(0).toString()
                                when (val field = JSONObject(err).getString("error_field")) {
                                    "otp" -> Outcome.Failure("Invalid OTP", "The OTP entered is incorrect.", code, errorCode)
                                    "refresh_token" -> Outcome.Failure("Session expired", JSONObject(err).getString("error_message"), code, errorCode, field)
                                    else -> Outcome.Failure("Error", JSONObject(err).getString("error_message"), code, errorCode)
                                }
                            } else {
                                Outcome.Failure("Error", errorMessage, code, errorCode)
                            }
                            "shopperExist" -> if (errorDetails.length() > 0) {
                                // Gathers every error_field. For example, ["email","mobile"] gives
                                // the combined message, while ["email"] alone falls through to the
                                // single-field check.
                                val fields = mutableListOf<String>()
                                for (i in 0 until errorDetails.length()) {
                                    val err = errorDetails.get(i).toString()
                                    fields.add(JSONObject(err).getString("error_field"))
                                }
                                if (fields.containsAll(listOf("mobile", "email"))) {
                                    Outcome.Failure("Phone Number and Email Already In Use", "Please use another number and email or try signing in instead.", code, errorCode)
                                } else {
                                    // When both fields are not present, only the first detail
                                    // decides the message.
                                    val err = errorDetails.get(0).toString()
                                    when (JSONObject(err).getString("error_field")) {
                                        "mobile" -> Outcome.Failure("Phone Number Already In Use.", "Please use another number or try signing in instead.", code, errorCode)
                                        "email" -> Outcome.Failure("Email Already In Use", "Please use another email or try signing in instead.", code, errorCode)
                                        else -> Outcome.Failure("Error encountered", JSONObject(err).getString("error_message"), code, errorCode)
                                    }
                                }
                            } else {
                                Outcome.Failure("Error", errorMessage, code, errorCode)
                            }
                            else -> {
                                // Codes with no special mapping are logged as errors before the
                                // generic failure is returned.
                                Throwable(errorMessage).logError("parseProdigiousError")
                                Outcome.Failure("Error", errorMessage, code, errorCode)
                            }
                        }
                    } catch (e: Throwable) {
                        e.logError("parseProdigiousError")
                        // A body of exactly "Canceled" is not JSON, so it always ends up here; it
                        // skips SnapshotManager but is still sent to Snapshot.apiError.
                        if (errorBody != "Canceled") {
                            SnapshotManager.logError(apiName, "$method $url", params.toString(), code.toString(), errorBody, DataRepository.accessToken.value ?: "", DataRepository.pushToken.value ?: "")
                        }
                        Snapshot.apiError(code, params, errorBody, "Unknown Error", functionName, apiName)
                        // No error code is passed here, and the message comes from the exception,
                        // not from the body.
                        Outcome.Failure("Unknown Error", e.localizedMessage, code)
                    }
                    // Every non-successful response reports a null list together with the chosen
                    // failure.
                    outcome(null, failure)
                }
            }
            override fun onFailure(call: Call<Result>, t: Throwable) {
                // Falls back to toString when the throwable has no message.
                val error = t.localizedMessage ?: t.toString()
                // There is no HTTP response here, so "-" stands in the status-code slot.
                SnapshotManager.logError(apiName, "${call.request().method} ${call.request().url}", params.toString(),"-", error, DataRepository.accessToken.value ?: "", DataRepository.pushToken.value ?: "")
                outcome(null, Outcome.Failure("Error", error))
            }
        })
    }
}
