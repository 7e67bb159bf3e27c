/*
 * Sends a password change to the CRM backend as a form-encoded PUT and reports the result to a
 * caller-supplied callback as an Outcome. The singleton builds its Retrofit service from the
 * shared CRMManager.retrofit instance, and request enqueues the call, so the callback runs later
 * from Retrofit's callback rather than inside request. Transport failures and non-2xx replies are
 * both logged to SnapshotManager with the current access and push tokens. For error replies, the
 * JSON body's error_code selects a titled Failure. A success body is never read; only the status
 * matters.
 */
package com.norlelio.mall.trx.manager_crm.api

import com.norlelio.common72.Snapshot
import com.norlelio.mall.trx.manager_crm.CRMManager
import com.norlelio.mall.trx.manager_crm.Profile
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.services.DataRepository
import com.norlelio.mall.trx.tools.logError
import com.norlelio.snapshot.SnapshotManager
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.PUT

object CRMUpdatePasswordAPI {
    /**
     * Used as the tag in every log and Snapshot call below.
     */
    val apiName: String = CRMUpdatePasswordAPI.javaClass.simpleName

    /**
     * Built once, when the object is first accessed, so CRMManager.retrofit must already be
     * configured by then.
     */
    private val manager = CRMManager.retrofit.create(Interface::class.java)
    interface Interface {
        @PUT("v1/me/password")
        @FormUrlEncoded
        fun api(
            @Field("current_password") currentPassword: String,
            @Field("new_password") newPassword: String
        ): Call<Profile>
    }

    /**
     * Returns nothing; the outcome lambda is called once, from either onFailure or onResponse.
     */
    fun request(currentPassword: String, newPassword: String, outcome: (Outcome)->Unit) {
        // name of the calling method, reported with API errors
        val functionName = Thread.currentThread().stackTrace[2].methodName

        manager.api(currentPassword, newPassword).enqueue(object: Callback<Profile> {
            override fun onFailure(call: Call<Profile>, t: Throwable) {
                // Gives the method, a space, then the full URL, such as PUT followed by the
                // password endpoint address.
                val requestType = call.request().method + " " + call.request().url.toString()
                val errorMessage = t.localizedMessage ?: t.toString()
                // The response-code slot holds "-" because a transport failure has no HTTP
                // response.
                SnapshotManager.logError(apiName,requestType,"null", "-", errorMessage, DataRepository.accessToken.value ?: "", DataRepository.pushToken.value?: "")
                outcome(Outcome.Failure("Error", errorMessage))
            }

            override fun onResponse(call: Call<Profile>, response: Response<Profile>) {
                // isSuccessful means a code from 200 to 299; the parsed Profile is discarded.
                if (response.isSuccessful) {
                    outcome(Outcome.Success())
                } else {
                    val responseCode = response.code()
                    // The error body stream can be read only once, so its text is kept here and
                    // re-parsed into a JSONObject wherever needed. A missing body becomes an empty
                    // string, which fails to parse and lands in the catch.
                    val errorMessage = response.errorBody()?.string() ?: ""
                    val requestType = response.raw().request.method   + " " + response.raw().request.url.toString()
                    outcome (
                        try {
                            // getString throws if error_message is absent, so a non-JSON body or a
                            // missing key ends in the catch's "Unknown Error" result.
                            val topLevel = JSONObject(errorMessage).getString("error_message")
                            // isNull is true both for an absent key and for a JSON null, and
                            // either case yields an empty array.
                            val errorDetails = if (JSONObject(errorMessage).isNull("error_details")) JSONArray() else JSONObject(errorMessage).getJSONArray("error_details")
                            val errorCode = JSONObject(errorMessage).getString("error_code")
                            // Logging is skipped only when the whole body text equals "Canceled".
                            if (errorMessage != "Canceled") {
                                SnapshotManager.logError(apiName,requestType,"null", responseCode.toString(), errorMessage, DataRepository.accessToken.value ?: "", DataRepository.pushToken.value?: "")
                            }
                            Snapshot.apiError(responseCode, null, errorMessage, topLevel, functionName, apiName)
                            // The value of this when is the Failure passed to outcome; every
                            // branch yields one.
                            when (errorCode) {
                                "otpExpired" -> {
                                    // The three OTP codes share the same title and message and
                                    // differ only in the code carried by the Failure.
                                    Outcome.Failure("Invalid OTP", "The OTP entered is incorrect.",responseCode, "otpExpired")
                                }
                                "mobileOtpNotMatched" -> {
                                    Outcome.Failure("Invalid OTP", "The OTP entered is incorrect.",responseCode, "mobileOtpNotMatched")
                                }
                                "mobileOtpExpired" -> {
                                    Outcome.Failure("Invalid OTP", "The OTP entered is incorrect.",responseCode,"mobileOtpExpired")
                                }
                                "paramValidationFailed" -> {
                                    // Only the first detail entry is examined; any others are
                                    // ignored.
                                    if (errorDetails.length() > 0) {
                                        val errorDetail = errorDetails[0].toString()
                                        when (JSONObject(errorDetail).getString("error_field")) {
                                            "otp" -> {
                                                Outcome.Failure("Invalid OTP","The OTP entered is incorrect.",
                                                    responseCode,"paramValidationFailed")
                                            }
                                            "refresh_token" -> {
                                                // The extra "refresh_token" argument lets callers
                                                // tell an expired session apart from other
                                                // validation failures.
                                                Outcome.Failure("Session expired",
                                                    JSONObject(errorDetail).getString("error_message"),responseCode,"paramValidationFailed","refresh_token")

                                            }
                                            else -> {
                                                Outcome.Failure("Error",JSONObject(errorDetail).getString("error_message"),responseCode,"paramValidationFailed")

                                            }
                                        }
                                    } else {
                                        Outcome.Failure("Error",topLevel,responseCode,"paramValidationFailed")
                                    }
                                }
                                "wrongUsernameOrPassword" -> {
                                    Outcome.Failure("The phone number or password is invalid",
                                        "Please check and try again.",
                                        responseCode,"wrongUsernameOrPassword")
                                }
                                "shopperExist" -> {
                                    // Every detail entry is read here, and one lacking error_field
                                    // throws into the catch.
                                    if (errorDetails.length() > 0) {
                                        val fields = mutableListOf<String>()
                                        for (i in 0 until errorDetails.length()) {
                                            fields.add(JSONObject(errorDetails.get(i).toString()).getString("error_field"))
                                        }
                                        // containsAll ignores order, so fields ["email","mobile"]
                                        // or ["mobile","email","name"] both give the combined
                                        // message.
                                        if (fields.containsAll(listOf("mobile", "email"))) {
                                            Outcome.Failure("Phone Number and Email Already In Use","Please use another number and email or try signing in instead.",responseCode,"shopperExist")
                                        } else {
                                            // When the list does not contain both fields, the
                                            // first entry decides. For example,
                                            // ["email","username"] gives the email message.
                                            val errorDetail = errorDetails[0].toString()
                                            when (JSONObject(errorDetail).getString("error_field")) {
                                                "mobile" -> {
                                                    Outcome.Failure("Phone Number Already In Use.","Please use another number or try signing in instead.",responseCode,"shopperExist")
                                                }
                                                "email" -> {
                                                    Outcome.Failure("Email Already In Use", "Please use another email or try signing in instead.",responseCode,"shopperExist")
                                                }
                                                else -> {
                                                    Outcome.Failure("Error encountered",JSONObject(errorDetail).getString("error_message"),responseCode,"shopperExist")
                                                }
                                            }
                                        }
                                    } else {
                                        Outcome.Failure("Error",topLevel,responseCode,"shopperExist")
                                    }
                                }
                                else -> {
                                    // An unrecognised code is logged as a Throwable carrying the
                                    // server's message and then passed through unchanged in the
                                    // Failure.
                                    Throwable(topLevel).logError("parseProdigiousError")
                                    Outcome.Failure("Error", topLevel,responseCode,JSONObject(errorMessage).getString("error_code"))
                                }
                            }
                        } catch (e: Throwable) {
                            // This catch also covers exceptions thrown inside the when branches,
                            // such as a detail entry lacking error_message.
                            e.logError("parseProdigiousError")
                            if (errorMessage != "Canceled") {
                                SnapshotManager.logError(apiName,requestType,"null", responseCode.toString(), errorMessage, DataRepository.accessToken.value ?: "", DataRepository.pushToken.value?: "")
                            }
                            Snapshot.apiError(responseCode, null, errorMessage, "Unknown Error", functionName, apiName)
                            // This Failure carries no error code, and its message is whatever the
                            // exception reports, which may be null.
                            Outcome.Failure("Unknown Error", e.localizedMessage,responseCode)
                        }
                    )
                }
            }
        })
    }
}
