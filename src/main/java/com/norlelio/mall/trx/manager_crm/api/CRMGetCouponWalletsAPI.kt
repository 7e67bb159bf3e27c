/*
 * Fetches the current user's coupon list from the CRM service's v1/me/coupon_wallet/coupons
 * endpoint and stores it in CRMManager's shared data. request turns the shared params object into
 * query parameters with Moshi and enqueues the call. It then reports exactly one Outcome through
 * the caller's lambda. A successful response replaces CRMManager.apiData.coupons and saves it
 * before reporting success. An HTTP error body is parsed into a user-facing Outcome.Failure and
 * logged to SnapshotManager and Snapshot, while a transport failure is logged and reported as a
 * generic failure. params is read again inside the callback for logging, so changing it while a
 * call is in flight changes what gets logged.
 */
package com.norlelio.mall.trx.manager_crm.api

import com.norlelio.common72.Snapshot
import com.norlelio.mall.trx.manager_crm.CRMManager
import com.norlelio.mall.trx.manager_crm.Coupon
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

object CRMGetCouponWalletsAPI {

    // region Reference

    private val apiName = this.javaClass.simpleName
    /**
     * Built lazily when the object is first touched; the relative path in Interface is resolved
     * against whatever base URL CRMManager.retrofit carries.
     */
    private val manager = CRMManager.retrofit.create(Interface::class.java)
    /**
     * Used only to serialize params to JSON, which toQueryMap then flattens into query parameters.
     */
    private val adapter = CRMManager.moshi.adapter(Parameter::class.java)

    // endregion

    // region Interface

    interface Interface {
        // A relative path with no leading slash, so it is appended to the base URL's path rather
        // than replacing it.
        @GET("v1/me/coupon_wallet/coupons")
        fun api(@QueryMap params: Map<String, String>): Call<Result>
    }

    // endregion

    // region Param/Result

    @Serializable
    data class Parameter(var page: Int?, var per_page: Int?)

    /**
     * Only data is read by request; currentPage is decoded from current_page but not used here, so
     * with the default per_page of 1000 a single call is the whole fetch.
     */
    data class Result(
        val data: List<Coupon>,
        @Json(name = "current_page")
        val currentPage: Int
    )

    // endregion

    // region Property

    var params = Parameter(1, 1000)

    // endregion

    // region Request

    fun request(outcome: (Outcome) -> Unit) {

        /**
         * Captured now because the callback runs later on a different stack; the frame at index 2
         * supplies the name passed to Snapshot.apiError.
         */
        val data = Thread.currentThread().stackTrace
        val name = data[2].methodName

        /**
         * Retrofit invokes exactly one of these two methods per enqueued call, and each path below
         * ends in a single outcome call.
         */
        val callback = object : Callback<Result> {

            override fun onResponse(call: Call<Result>, response: Response<Result>) {

                // True only for 2xx status codes; every other status, including 3xx and 4xx, goes
                // through the error-body parsing below.
                if (response.isSuccessful) {

                    val result = response.body()
                    // A null body yields an empty list, so stored coupons are cleared rather than
                    // kept from a previous fetch.
                    CRMManager.apiData.coupons = result?.data ?: listOf()
                    // Saved before outcome is invoked, so anything reacting to Success already
                    // sees the persisted coupons.
                    CRMManager.saveData()

                    outcome(Outcome.Success())

                } else {

                    val code = response.code()
                    // A missing error body becomes an empty string, which JSONObject cannot parse,
                    // sending control to the catch block and an "Unknown Error" result.
                    val errorString = response.errorBody()?.string() ?: ""
                    val method = response.raw().request.method
                    val url = response.raw().request.url.toString()

                    // Every JSON read below can throw, for example getString on a missing key; any
                    // such throw abandons the mapping and falls into the catch block.
                    val outcomeResult = try {

                        // Both error_message and error_code are required keys; the body is
                        // re-parsed for each read.
                        val errorMessage = JSONObject(errorString).getString("error_message")
                        val errorCode = JSONObject(errorString).getString("error_code")

                        // isNull is true for an absent key as well as an explicit JSON null, so
                        // error_details is optional and defaults to an empty array.
                        val errorDetails = if (JSONObject(errorString).isNull("error_details")) {
                            JSONArray()
                        } else {
                            JSONObject(errorString).getJSONArray("error_details")
                        }

                        // A body equal to "Canceled" skips the SnapshotManager log; otherwise the
                        // request line, params, status, raw body and both tokens are recorded,
                        // with an empty string for a missing token.
                        if (errorString != "Canceled") {
                            SnapshotManager.logError(
                                apiName,
                                "$method $url",
                                params.toString(),
                                "$code",
                                errorString,
                                DataRepository.accessToken.value ?: "",
                                DataRepository.pushToken.value ?: "",
                            )
                        }
                        // Uses the caller name captured before enqueueing and the server's
                        // error_message.
                        Snapshot.apiError(code, params, errorString, errorMessage, name, apiName)

                        // Maps error_code to a title and message for display; the status code and
                        // error_code are passed through so callers can branch on them.
                        when (errorCode) {

                            "mobileOtpExpired", "mobileOtpNotMatched", "otpExpired" -> {
                                Outcome.Failure(
                                    "Invalid OTP",
                                    "The OTP entered is incorrect.",
                                    code,
                                    errorCode
                                )
                            }

                            "paramValidationFailed" -> {

                                // Only the first detail entry decides the result; e.g.
                                // [{"error_field":"otp"}] gives "Invalid OTP", and an entry
                                // without error_field throws into the catch block.
                                if (errorDetails.length() > 0) {

                                    val errorObject = errorDetails[0].toString()
                                    val errorField = JSONObject(errorObject).getString("error_field")

                                    when (errorField) {
                                        "otp" -> {
                                            Outcome.Failure(
                                                "Invalid OTP",
                                                "The OTP entered is incorrect.",
                                                code,
                                                errorCode
                                            )
                                        }
                                        "refresh_token" -> {
                                            // Only this branch passes errorField as a fifth
                                            // argument, letting callers tell an expired session
                                            // apart from other validation failures.
                                            Outcome.Failure(
                                                "Session expired",
                                                JSONObject(errorObject).getString("error_message"),
                                                code,
                                                errorCode,
                                                errorField
                                            )
                                        }
                                        else -> {
                                            Outcome.Failure(
                                                "Error",
                                                JSONObject(errorObject).getString("error_message"),
                                                code,
                                                errorCode
                                            )
                                        }
                                    }
                                } else {

                                    Outcome.Failure(
                                        "Error",
                                        errorMessage,
                                        code,
                                        errorCode
                                    )
                                }
                            }

                            "shopperExist" -> {

                                // Every detail's error_field is collected, so the order of entries
                                // does not matter for the combined case.
                                if (errorDetails.length() > 0) {

                                    val errorFields = ArrayList<String>()

                                    for (i in 0 until errorDetails.length()) {
                                        val errorObject = errorDetails[i].toString()
                                        val errorField = JSONObject(errorObject).getString("error_field")
                                        errorFields.add(errorField)
                                    }

                                    when {
                                        // Example: fields [email, mobile] or [mobile, x, email]
                                        // give the combined message; [email] alone falls through
                                        // to the single-field checks.
                                        errorFields.containsAll(listOf("mobile", "email")) -> {
                                            Outcome.Failure(
                                                "Phone Number and Email Already In Use",
                                                "Please use another number and email or try signing in instead.",
                                                code,
                                                errorCode
                                            )
                                        }
                                        else -> {

                                            // Outside the combined case only the first entry is
                                            // examined, so [x, email] reports entry x's own
                                            // error_message.
                                            val errorObject = errorDetails[0].toString()
                                            val errorField = JSONObject(errorObject).getString("error_field")

                                            when (errorField) {
                                                "email" -> {
                                                    Outcome.Failure(
                                                        "Email Already In Use",
                                                        "Please use another email or try signing in instead.",
                                                        code,
                                                        errorCode
                                                    )
                                                }
                                                "mobile" -> {
                                                    Outcome.Failure(
                                                        "Phone Number Already In Use.",
                                                        "Please use another number or try signing in instead.",
                                                        code,
                                                        errorCode
                                                    )
                                                }
                                                else -> {
                                                    Outcome.Failure(
                                                        "Error encountered",
                                                        JSONObject(errorObject).getString("error_message"),
                                                        code,
                                                        errorCode
                                                    )
                                                }
                                            }
                                        }
                                    }
                                } else {

                                    Outcome.Failure(
                                        "Error",
                                        errorMessage,
                                        code,
                                        errorCode
                                    )
                                }
                            }

                            "wrongUsernameOrPassword" -> {

                                Outcome.Failure(
                                    "The phone number or password is invalid",
                                    "Please check and try again.",
                                    code,
                                    errorCode
                                )
                            }

                            else -> {

                                // Unmapped codes show the server's message and are also logged
                                // locally under the same tag the catch block uses.
                                Outcome.Failure("Error", errorMessage, code, errorCode).also {
                                    Throwable(errorMessage).logError("parseProdigiousError")
                                }
                            }
                        }

                    } catch (throwable: Throwable) {

                        // Reached for unparseable bodies and missing keys; the raw body is still
                        // logged below so the response is not lost.
                        throwable.logError("parseProdigiousError")

                        if (errorString != "Canceled") {
                            SnapshotManager.logError(
                                apiName,
                                "$method $url",
                                params.toString(),
                                "$code",
                                errorString,
                                DataRepository.accessToken.value ?: "",
                                DataRepository.pushToken.value ?: "",
                            )
                        }
                        Snapshot.apiError(code, params, errorString, "Unknown Error", name, apiName)

                        // No error code is passed here, since none could be read from the body.
                        Outcome.Failure("Unknown Error", throwable.localizedMessage, code)
                    }

                    // Reached from both the mapped and the catch paths, so the error branch
                    // reports exactly once.
                    outcome(outcomeResult)
                }
            }

            // Called when no HTTP response was obtained, such as a network error or a cancelled
            // call; there is no status, so "-" is logged in its place.
            override fun onFailure(call: Call<Result>, t: Throwable) {

                val method = call.request().method
                val url = call.request().url.toString()
                val errorMessage = t.localizedMessage ?: ""

                SnapshotManager.logError(
                    apiName,
                    "$method $url",
                    params.toString(),
                    "-",
                    errorMessage,
                    DataRepository.accessToken.value ?: "",
                    DataRepository.pushToken.value ?: "",
                )

                // Only the throwable's message is reported; there is no code or error code to
                // pass.
                outcome(Outcome.Failure("Error", errorMessage))
            }
        }

        /**
         * The JSON for params becomes query parameters, e.g. page=1 and per_page=1000 for the
         * default; Moshi omits null properties by default, so a null field leaves that parameter
         * out.
         */
        val map = adapter.toJson(params).toQueryMap()
        /**
         * Asynchronous: request returns at once, and the result arrives only through outcome.
         */
        manager.api(map).enqueue(callback)
    }

    // endregion
}
