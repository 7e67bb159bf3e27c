/*
 * Fetches the coupon wallet transaction list from the CRM backend through Retrofit, stores it in
 * CRMManager.apiData and reports an Outcome to the caller. The shared, mutable params object is
 * turned into a query map by a Moshi adapter and the call is enqueued. A transport error goes to
 * onFailure; any HTTP reply goes to onResponse. A 2xx reply replaces the stored couponTransactions
 * and persists them with CRMManager.saveData. An error reply is parsed as JSON with error_code,
 * error_message and error_details fields, logged to SnapshotManager and Snapshot, and mapped to a
 * user-facing Outcome.Failure.
 */
package com.norlelio.mall.trx.manager_crm.api

import com.norlelio.common72.Snapshot
import com.norlelio.mall.trx.manager_crm.CRMManager
import com.norlelio.mall.trx.manager_crm.CouponTransaction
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

object CRMGetCouponTransactionsAPI {
    /**
     * The relative path is resolved against the base URL of CRMManager.retrofit, and each map
     * entry becomes a query string parameter.
     */
    interface Interface {
        @GET("v1/me/coupon_wallet/transactions")
        fun api(@QueryMap params: Map<String,String>) : Call<Result>
    }
    /**
     * The object's simple class name, passed as the API label to every log call below.
     */
    private val apiName = this.javaClass.simpleName
    /**
     * Built once, when the object is first touched, so CRMManager.retrofit must already be usable
     * at that point.
     */
    private val manager = CRMManager.retrofit.create(Interface::class.java)

    /**
     * Moshi writes these under their property names, so page and per_page are the keys handed to
     * toQueryMap; Moshi leaves out a null value by default, so that parameter is not sent.
     */
    @Serializable
    data class Parameter(
        var page: Int?,
        var per_page: Int?
    )
    /**
     * Body of a 2xx reply: the data array is what request stores, and currentPage is read by
     * nothing in this object.
     */
    @Suppress("PropertyName")
    data class Result(
        val data: List<CouponTransaction>,
        @Json(name = "current_page") val currentPage: Int  // maps snake_case to camelCase
    )
    private val adapter = CRMManager.moshi.adapter(Parameter::class.java)

    /**
     * Defaults to page 1 with 1000 items per page; because the object is a singleton, a change
     * made by any caller applies to every later request.
     */
    var params = Parameter(1, 1000)
    /**
     * outcome is invoked once per call, from inside whichever Retrofit callback fires.
     */
    fun request(outcome: (Outcome) -> Unit) {
        // name of the calling function, reported with API errors
        val functionName = Thread.currentThread().stackTrace[2].methodName
        // params is serialized at the moment of enqueueing, but the log calls below read params
        // again when the callback runs.
        manager.api(adapter.toJson(params).toQueryMap()).enqueue(
            object : Callback<Result> {
                override fun onFailure(call: Call<Result>, t: Throwable) {
                    // A Throwable can carry a null message, so the empty string stands in for it
                    // in both the log and the Failure.
                    val localizedMessage = t.localizedMessage ?: ""
                    // There is no HTTP status for a transport failure, so "-" fills the status
                    // slot.
                    SnapshotManager.logError(
                        this@CRMGetCouponTransactionsAPI.apiName,
                        call.request().method + " " + call.request().url.toString(),
                        params.toString(),
                        "-",
                        localizedMessage,
                        DataRepository.accessToken.value ?: "",
                        DataRepository.pushToken.value ?: ""
                    )
                    outcome(Outcome.Failure("Error", localizedMessage))
                }

                override fun onResponse(call: Call<Result>, response: Response<Result>) {
                    if (response.isSuccessful) {
                        val result = response.body()
                        // A successful reply with no body stores an empty list, which clears any
                        // transactions kept from an earlier call.
                        CRMManager.apiData.couponTransactions = result?.data ?: emptyList()
                        // Runs after the assignment, so the persisted data contains the new list.
                        CRMManager.saveData()
                        outcome(Outcome.Success())
                    } else {
                        val code = response.code()
                        // An OkHttp response body can be read only once, so its text is kept here
                        // and re-parsed by each JSONObject call below.
                        val errorBody = response.errorBody()?.string() ?: ""
                        // Set once both log calls have run, so the catch block does not log the
                        // same reply a second time.
                        var errorLogged = false
                        // Any exception in this block lands in the catch, whether from a body that
                        // is not JSON or from a missing key.
                        val failure = try {
                            // getString throws when error_message is absent, which sends the reply
                            // to the catch before anything is logged.
                            val errorMessage = JSONObject(errorBody).getString("error_message")
                            // isNull is true both for an absent key and for an explicit JSON null,
                            // and either case yields an empty array.
                            val errorDetails = if (JSONObject(errorBody).isNull("error_details"))
                                JSONArray()
                            else
                                JSONObject(errorBody).getJSONArray("error_details")

                            // A body that is exactly "Canceled" is not sent to SnapshotManager,
                            // but Snapshot.apiError below still runs.
                            if (errorBody != "Canceled") {
                                SnapshotManager.logError(
                                    apiName,
                                    response.raw().request.method + " " + response.raw().request.url.toString(),
                                    params.toString(),
                                    code.toString(),
                                    errorBody,
                                    DataRepository.accessToken.value ?: "",
                                    DataRepository.pushToken.value ?: ""
                                )
                            }

                            Snapshot.apiError(
                                code,
                                params,
                                errorBody,
                                errorMessage,
                                functionName,
                                apiName
                            )
                            // If the error_code lookup below throws, the catch sees true and skips
                            // both log calls.
                            errorLogged = true

                            // A reply with no error_code throws here and ends as "Unknown Error"
                            // through the catch.
                            when (JSONObject(errorBody).getString("error_code")) {
                                "wrongUsernameOrPassword" -> {
                                    Outcome.Failure(
                                        "The phone number or password is invalid",
                                        "Please check and try again.",
                                        code,
                                        JSONObject(errorBody).getString("error_code")
                                    )
                                }
                                "paramValidationFailed" -> {
                                    // Only the first entry of error_details decides the message;
                                    // any later entries are ignored.
                                    if (errorDetails.length() > 0) {
                                        val errorField = JSONObject(errorDetails.get(0).toString()).getString("error_field")
                                        when (errorField) {
                                            "otp" -> {
                                                Outcome.Failure("Invalid OTP", "The OTP entered is incorrect.", code, JSONObject(errorBody).getString("error_code"))
                                            }
                                            "refresh_token" -> {
                                                val errorMsg = JSONObject(errorDetails.get(0).toString()).getString("error_message")
                                                // Only this branch passes errorField as an extra
                                                // argument, letting the caller tell an expired
                                                // session apart from other validation failures.
                                                Outcome.Failure("Session expired", errorMsg, code, JSONObject(errorBody).getString("error_code"), errorField)
                                            }
                                            else -> {
                                                Outcome.Failure("Error", JSONObject(errorDetails.get(0).toString()).getString("error_message"), code, JSONObject(errorBody).getString("error_code"))
                                            }
                                        }
                                    } else {
                                        Outcome.Failure("Error", errorMessage, code, JSONObject(errorBody).getString("error_code"))
                                    }
                                }
                                "mobileOtpNotMatched" -> {
                                    // mobileOtpNotMatched, mobileOtpExpired and otpExpired all
                                    // produce this same Failure.
                                    Outcome.Failure("Invalid OTP", "The OTP entered is incorrect.", code, JSONObject(errorBody).getString("error_code"))
                                }
                                "mobileOtpExpired" -> {
                                    Outcome.Failure("Invalid OTP", "The OTP entered is incorrect.", code, JSONObject(errorBody).getString("error_code"))
                                }
                                "otpExpired" -> {
                                    Outcome.Failure("Invalid OTP", "The OTP entered is incorrect.", code, JSONObject(errorBody).getString("error_code"))
                                }
                                "shopperExist" -> {
                                    if (errorDetails.length() > 0) {
                                        // Collects the error_field of every detail entry, and an
                                        // entry without error_field throws into the catch.
                                        val errorFields = errorDetails.let {
                                            val fields = mutableListOf<String>()
                                            for (i in 0 until it.length()) {
                                                fields.add(JSONObject(it.get(i).toString()).getString("error_field"))
                                            }
                                            fields
                                        }
                                        // Details listing email and mobile, in either order, give
                                        // the combined message; details [mobile, name] fail this
                                        // check and fall to the first-entry lookup, which gives
                                        // the phone message.
                                        if (errorFields.containsAll(listOf("mobile", "email"))) {
                                            Outcome.Failure("Phone Number and Email Already In Use", "Please use another number and email or try signing in instead.", code, JSONObject(errorBody).getString("error_code"))
                                        } else {
                                            when (JSONObject(errorDetails.get(0).toString()).getString("error_field")) {
                                                "mobile" -> {
                                                    Outcome.Failure("Phone Number Already In Use.", "Please use another number or try signing in instead.", code, JSONObject(errorBody).getString("error_code"))
                                                }
                                                "email" -> {
                                                    Outcome.Failure("Email Already In Use", "Please use another email or try signing in instead.", code, JSONObject(errorBody).getString("error_code"))
                                                }
                                                else -> {
                                                    Outcome.Failure("Error encountered", JSONObject(errorDetails.get(0).toString()).getString("error_message"), code, JSONObject(errorBody).getString("error_code"))
                                                }
                                            }
                                        }
                                    } else {
                                        Outcome.Failure("Error", errorMessage, code, JSONObject(errorBody).getString("error_code"))
                                    }
                                }
                                else -> {
                                    // For a code not listed above, the server's message is logged
                                    // as a Throwable and returned in a generic Failure.
                                    val errorCode = JSONObject(errorBody).getString("error_code")
                                    Throwable(errorMessage).logError("parseProdigiousError")
                                    Outcome.Failure("Error", errorMessage, code, errorCode)
                                }
                            }
                        } catch (t: Throwable) {
                            // Records the parse exception whatever the cause, before the reply
                            // itself is logged.
                            t.logError("parseProdigiousError")
                            // For example, an HTML error page makes JSONObject throw at the
                            // error_message lookup, so errorLogged is still false and both log
                            // calls run here.
                            if (!errorLogged && errorBody != "Canceled") {
                                SnapshotManager.logError(
                                    apiName,
                                    response.raw().request.method + " " + response.raw().request.url.toString(),
                                    params.toString(),
                                    code.toString(),
                                    errorBody,
                                    DataRepository.accessToken.value ?: "",
                                    DataRepository.pushToken.value ?: ""
                                )
                            }
                            if (!errorLogged) Snapshot.apiError(
                                code,
                                params,
                                errorBody,
                                "Unknown Error",
                                functionName,
                                apiName
                            )
                            // No error_code could be read, so it is null; localizedMessage can
                            // also be null.
                            Outcome.Failure("Unknown Error", t.localizedMessage, code, null)
                        }
                        // Sits outside the try/catch, so every non-2xx path reports through
                        // outcome exactly once.
                        outcome(failure)
                    }
                }
            }
        )
    }
}
