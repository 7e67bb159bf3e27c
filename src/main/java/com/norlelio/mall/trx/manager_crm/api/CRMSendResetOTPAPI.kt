/*
 * Requests a password-reset OTP for a mobile account with an asynchronous Retrofit POST and
 * reports the result through a callback. `request` builds a Parameter with verify type "mobile",
 * enqueues the call, and on success passes the body's account and otp to the callback with
 * Outcome.Success. Transport failures and non-successful responses are logged through
 * SnapshotManager. Error bodies are parsed as JSON and mapped by error_code to titled
 * Outcome.Failure values, and every failure path gives the callback null account and otp.
 */
package com.norlelio.mall.trx.manager_crm.api

import com.norlelio.common72.Snapshot
import com.norlelio.mall.trx.manager_crm.CRMManager
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.services.DataRepository
import com.norlelio.mall.trx.tools.logError
import com.norlelio.snapshot.SnapshotManager
import kotlinx.serialization.Serializable
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

object CRMSendResetOTPAPI {
    /**
     * The object's simple class name, used as the API tag in every logError and apiError call.
     */
    private val apiName = this::class.java.simpleName
    /**
     * Created once, on first access of the object, from CRMManager's shared Retrofit instance.
     */
    private val manager: Interface = CRMManager.retrofit.create(Interface::class.java)
    interface Interface {
        @POST("v1/oauth/password_reset/otps")
        fun api(@Body params: Parameter): Call<Result>
    }

    val params = Parameter(null, "mobile")

    fun request(account: String, outcome: ((account: String?, otp: String?, outcome: Outcome) -> Unit)) {
        // Takes the method name at index 2 of the current thread's stack trace; it is only passed
        // to Snapshot.apiError as the function name.
        val fName = Thread.currentThread().stackTrace[2].methodName
        // The account is sent without its first character
        val params = Parameter(account.drop(1), "mobile")
        manager.api(params).enqueue(object : Callback<Result> {
            override fun onFailure(call: Call<Result>, t: Throwable) {
                with(SnapshotManager) {
                    // With no response there is no status code, so "-" is logged in its place;
                    // missing tokens are logged as empty strings.
                    logError(apiName, "${call.request().method} ${call.request().url}", params.toString(), "-", t.localizedMessage ?: t.toString(), DataRepository.accessToken.value ?: "", DataRepository.pushToken.value ?: "")
                }
                // Falls back to the throwable's toString when it has no localized message.
                return outcome(null, null, Outcome.Failure("Error", t.localizedMessage ?: t.toString()))
            }

            override fun onResponse(call: Call<Result>, response: Response<Result>) {
                return if (response.isSuccessful) {
                    // A null body still yields Outcome.Success, with both account and otp null.
                    outcome(response.body()?.account, response.body()?.otp, Outcome.Success())
                } else {
                    val code = response.code()
                    // The error body stream can be read only once, so it is kept as a string and
                    // re-parsed below.
                    val errorBody = response.errorBody()?.string() ?: ""
                    val method = response.raw().request.method
                    val url = response.raw().request.url.toString()
                    // Any exception in this block, such as a non-JSON body or a missing key, falls
                    // through to the catch and becomes "Unknown Error".
                    val failure = try {
                        // getString throws when the key is absent, so both error_message and
                        // error_code must be present.
                        val errorMessage = JSONObject(errorBody).getString("error_message")
                        // isNull is true both for a missing key and for JSON null, and either case
                        // gives an empty array.
                        val errorDetails = if (JSONObject(errorBody).isNull("error_details")) JSONArray() else JSONObject(errorBody).getJSONArray("error_details")
                        val errorCode = JSONObject(errorBody).getString("error_code")
                        if (errorBody != "Canceled") {
                            SnapshotManager.logError(apiName, "$method $url", params.toString(), code.toString(), errorBody, DataRepository.accessToken.value ?: "", DataRepository.pushToken.value ?: "")
                        }
                        Snapshot.apiError(code, params, errorBody, errorMessage, fName, apiName)
                        // For example, {"error_code":"otpExpired","error_message":"x"} gives the
                        // failure titled "Invalid OTP".
                        when (errorCode) {
                            "otpExpired" -> Outcome.Failure("Invalid OTP", "The OTP entered is incorrect.", code, errorCode)
                            "wrongUsernameOrPassword" -> Outcome.Failure("The phone number or password is invalid", "Please check and try again.", code, errorCode)
                            "paramValidationFailed" -> if (errorDetails.length() > 0) {
                                // Only the first detail decides the message here.
                                val err = errorDetails.get(0).toString()
                                when (val errorField = JSONObject(err).getString("error_field")) {
                                    "otp" -> Outcome.Failure("Invalid OTP", "The OTP entered is incorrect.", code, errorCode)
                                    "refresh_token" -> Outcome.Failure("Session expired", JSONObject(err).getString("error_message"), code, errorCode, errorField)
                                    else -> Outcome.Failure("Error", JSONObject(err).getString("error_message"), code, errorCode)
                                }
                            } else {
                                Outcome.Failure("Error", errorMessage, code, errorCode)
                            }
                            "mobileOtpNotMatched" -> Outcome.Failure("Invalid OTP", "The OTP entered is incorrect.", code, errorCode)
                            "shopperExist" -> if (errorDetails.length() > 0) {
                                val fields = mutableListOf<String>()
                                // Every detail must be an object with error_field, or the
                                // JSONException lands in the catch.
                                for (i in 0 until errorDetails.length()) {
                                    val err = errorDetails.get(i).toString()
                                    fields.add(JSONObject(err).getString("error_field"))
                                }
                                // Details with fields ["email","mobile"], in any order, give the
                                // combined message. Fields ["mobile","username"] fall to the first
                                // entry and give the phone-number message.
                                if (fields.containsAll(listOf("mobile", "email"))) {
                                    Outcome.Failure("Phone Number and Email Already In Use", "Please use another number and email or try signing in instead.", code, errorCode)
                                } else {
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
                            "mobileOtpExpired" -> Outcome.Failure("Invalid OTP", "The OTP entered is incorrect.", code, errorCode)
                            else -> {
                                // Unrecognised codes are logged under the same tag before the
                                // generic failure is built.
                                Throwable(errorMessage).logError("parseProdigiousError")
                                Outcome.Failure("Error", errorMessage, code, errorCode)
                            }
                        }
                    } catch (e: Throwable) {
                        e.logError("parseProdigiousError")
                        if (errorBody != "Canceled") {
                            SnapshotManager.logError(apiName, "$method $url", params.toString(), code.toString(), errorBody, DataRepository.accessToken.value ?: "", DataRepository.pushToken.value ?: "")
                        }
                        Snapshot.apiError(code, params, errorBody, "Unknown Error", fName, apiName)
                        // Unlike the mapped failures, this one carries no error code.
                        Outcome.Failure("Unknown Error", e.localizedMessage, code)
                    }
                    // Both parsed and unparsed failures reach the callback here, with account and
                    // otp null.
                    outcome(null, null, failure)
                }
            }
        })
    }

    /**
     * Expected shape of a successful response body.
     */
    data class Result(val account: String, val otp: String)

    /**
     * Serialized as the JSON request body; the property names are used as the keys.
     */
    @Serializable
    data class Parameter(var account: String?, var verify_type: String?)
}
