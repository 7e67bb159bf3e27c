/*
 * Sends a one-time-password reset of a password as a PUT to v1/oauth/passwords, through a Retrofit
 * service built from CRMManager.retrofit, and reports the result asynchronously through an Outcome
 * callback. request fills the shared params object, builds a separate Parameter for the call and a
 * masked copy for logging, then enqueues the call. A 2xx status yields Outcome.Success. An error
 * body is parsed as JSON and mapped by its error_code to a titled Outcome.Failure, and a body that
 * cannot be parsed yields an "Unknown Error" failure.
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
import retrofit2.http.PUT

object CRMResetPasswordWithOTPAPI {
    /**
     * Simple class name of this object, passed as the tag to SnapshotManager.logError and
     * Snapshot.apiError.
     */
    private val apiName = this.javaClass.simpleName
    interface Interface {
        @PUT("v1/oauth/passwords")
        fun api(@Body params: Parameter): Call<Any>
    }

    /**
     * Created once, when the object is first accessed, from CRMManager.retrofit.
     */
    private val manager = CRMManager.retrofit.create(Interface::class.java)
    /**
     * Public and overwritten by each request call; the enqueued call never reads it and sends its
     * own Parameter instead.
     */
    val params = Parameter(null, null, null)

    fun request(account: String, otp: String, password: String, outcome: (Outcome) -> Unit) {
        // Index 0 is getStackTrace and 1 is request itself, so index 2 is the caller's method
        // name, later handed to Snapshot.apiError.
        val methodName: String = Thread.currentThread().stackTrace[2].methodName

        params.account = account
        params.otp = otp
        params.password = password
        // A fresh instance, so a later request call that rewrites params cannot change the body of
        // this enqueued call.
        val requestParams = Parameter(account, otp, password)
        // Copy of the request parameters with the OTP and password masked, for error logging
        val loggable = requestParams.copy(otp = "***", password = "***")

        // outcome is invoked once per call, from whichever callback Retrofit fires.
        manager.api(requestParams).enqueue( object : Callback<Any> {
            // Transport errors such as a lost connection have no HTTP status, so "-" is logged in
            // the status position.
            override fun onFailure(call: Call<Any>, t: Throwable) {
                SnapshotManager.logError(
                    apiName,
                    "${call.request().method} ${call.request().url}",
                    loggable.toString(),
                    "-",
                    t.localizedMessage ?: t.toString(),
                    DataRepository.accessToken.value.orEmpty(),
                    DataRepository.pushToken.value.orEmpty()
                )
                // localizedMessage can be null, so the throwable's toString is used in its place.
                outcome(Outcome.Failure("Error", t.localizedMessage ?: t.toString()))
            }

            override fun onResponse(call: Call<Any>, response: Response<Any>) {
                // Any 2xx status counts as success and the response body is ignored.
                if (response.isSuccessful)
                    outcome(Outcome.Success())
                else {
                    // A missing error body becomes an empty string, which makes JSONObject throw
                    // and routes the response to the catch block's "Unknown Error".
                    val responseBody = response.errorBody()?.string().orEmpty()
                    val method = response.raw().request.method
                    val link = response.raw().request.url.toString()
                    val failure = try {
                        // getString throws when error_message or error_code is absent, which also
                        // lands in the catch block.
                        val message = JSONObject(responseBody).getString("error_message")
                        val errorcode = JSONObject(responseBody).getString("error_code")
                        // isNull is true for both a missing key and a JSON null, so details is
                        // then an empty array.
                        val details =
                            if(JSONObject(responseBody).isNull("error_details") )
                                JSONArray()
                            else JSONObject(responseBody).getJSONArray("error_details")

                        if (responseBody != "Canceled") {
                            SnapshotManager.logError(
                                apiName,
                                "$method $link",
                                loggable.toString(),
                                response.code().toString(),
                                responseBody,
                                DataRepository.accessToken.value.orEmpty(),
                                DataRepository.pushToken.value.orEmpty()
                            )
                        }

                        // The masked copy is passed, so the OTP and password are not recorded here
                        // either.
                        Snapshot.apiError(response.code(),loggable,responseBody, message, methodName,apiName)
                        // The when is an expression whose branch value becomes failure; every
                        // branch carries the status code and error code.
                        when (errorcode) {
                            "otpExpired" ->
                                Outcome.Failure("Invalid OTP", "The OTP entered is incorrect.", response.code(), errorcode)

                            "wrongUsernameOrPassword" ->
                                Outcome.Failure("The phone number or password is invalid", "Please check and try again.", response.code(), errorcode)

                            "paramValidationFailed" -> {
                                // Only the first detail decides; for example,
                                // [{"error_field":"otp"}] gives "Invalid OTP".
                                if (details.length() > 0) {
                                    val error = details.get(0)
                                    var field = JSONObject(error.toString()).getString("error_field")
                                    if (field == "otp") {
                                        Outcome.Failure("Invalid OTP", "The OTP entered is incorrect.", response.code(), errorcode)
                                    } else if (field == "refresh_token") {
                                        // This is the only branch that also passes the field name,
                                        // here refresh_token, as a fifth argument.
                                        Outcome.Failure("Session expired", JSONObject(error.toString()).getString("error_message"), response.code(), errorcode, field)
                                    } else {
                                        Outcome.Failure("Error", JSONObject(error.toString()).getString("error_message"), response.code(), errorcode)
                                    }
                                } else {
                                    Outcome.Failure("Error", message, response.code(), errorcode)
                                }
                            }

                            "shopperExist" -> {
                                // Every error_field is collected first. If both mobile and email
                                // are present, the combined message is used; otherwise the first
                                // entry alone decides, so fields ["email","name"] give "Email
                                // Already In Use".
                                if (details.length() > 0) {
                                    val list = mutableListOf<String>()
                                    for (i in 0 until details.length()) {
                                        val error = details.get(i)
                                        var field = JSONObject(error.toString()).getString("error_field")
                                        list.add(field)
                                    }

                                    if (list.containsAll(listOf("mobile","email")) ) {
                                        Outcome.Failure("Phone Number and Email Already In Use", "Please use another number and email or try signing in instead.", response.code(), errorcode)
                                    } else {
                                        val error = details.get(0)
                                        var field = JSONObject(error.toString()).getString("error_field")
                                        if (field == "mobile") {
                                            Outcome.Failure("Phone Number Already In Use.", "Please use another number or try signing in instead.", response.code(), errorcode)
                                        } else if (field == "email") {
                                            Outcome.Failure("Email Already In Use", "Please use another email or try signing in instead.", response.code(), errorcode)
                                        } else {
                                            Outcome.Failure("Error encountered", JSONObject(error.toString()).getString("error_message"), response.code(), errorcode)
                                        }
                                    }
                                } else {
                                    Outcome.Failure("Error", message, response.code(), errorcode)
                                }
                            }

                            "mobileOtpExpired",
                            "mobileOtpNotMatched" ->
                                Outcome.Failure("Invalid OTP", "The OTP entered is incorrect.", response.code(), errorcode)

                            else -> {
                                // Unrecognised codes are logged under parseProdigiousError before
                                // the server's message is returned.
                                Throwable(message).logError("parseProdigiousError")
                                Outcome.Failure("Error", message, response.code(), errorcode)
                            }
                        }
                    } catch (e: Throwable) {
                        // Catches any JSON failure above, including a detail entry without
                        // error_field or error_message.
                        e.logError("parseProdigiousError")
                        // A body equal to the text Canceled is not sent to SnapshotManager.
                        if (responseBody != "Canceled") {
                            SnapshotManager.logError(
                                apiName,
                                "$method $link",
                                loggable.toString(),
                                response.code().toString(),
                                responseBody,
                                DataRepository.accessToken.value.orEmpty(),
                                DataRepository.pushToken.value.orEmpty()
                            )
                        }

                        Snapshot.apiError(response.code(),loggable,responseBody, "Unknown Error", methodName,apiName)
                        // No error code is passed, since none could be read.
                        Outcome.Failure("Unknown Error", e.localizedMessage, response.code())
                    }

                    // Reached for every non-successful response, from either the mapped or the
                    // caught failure.
                    outcome(failure)
                }
            }

        })
    }
    /**
     * All fields are nullable vars so that the shared params instance can start empty and be
     * refilled; being a data class supplies the copy and toString used for the masked log text.
     */
    @Serializable
    data class Parameter(
        var account  : String?,
        var otp      : String?,
        var password : String?
    )
}
