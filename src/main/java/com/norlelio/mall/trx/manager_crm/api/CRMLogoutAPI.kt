/*
 * Logs the user out by sending an HTTP DELETE to the OAuth token endpoint through a Retrofit
 * service built from CRMManager's retrofit instance, and reports the result to the caller's
 * callback as an Outcome. A 2xx response clears the local session through CRMManager.logout() and
 * then reports Success. An error response has its JSON body parsed, logged to SnapshotManager and
 * Snapshot, and mapped by its server error code to a user-facing Failure. A transport failure is
 * logged and reported as a generic Failure.
 */
package com.norlelio.mall.trx.manager_crm.api

import com.norlelio.common72.Snapshot
import com.norlelio.mall.trx.manager_crm.CRMManager
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.services.DataRepository
import com.norlelio.mall.trx.tools.logError
import com.norlelio.snapshot.SnapshotManager
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.http.DELETE

object CRMLogoutAPI {

    /**
     * Tag passed as the API name to every SnapshotManager and Snapshot call below.
     */
    private val apiName = this.javaClass.simpleName

    /**
     * Built once, when the object is first used, so CRMManager.retrofit must already be configured
     * by then.
     */
    private val manager = CRMManager.retrofit.create(Interface::class.java)

    fun request(outcome: (Outcome) -> Unit) {

        // Read now, at call time, because inside the callback the stack belongs to the callback
        // thread; the frame at index 2 is handed to Snapshot.apiError as the method name.
        val methodName: String = Thread.currentThread().getStackTrace()[2].getMethodName()

        manager.api().enqueue(object : Callback<Any> {
            override fun onResponse(call: Call<Any>, response: Response<Any>) {

                if (response.isSuccessful) {
                    // The local session is cleared only after the server accepts the logout; an
                    // error response leaves it in place.
                    CRMManager.logout()
                    outcome.invoke(Outcome.Success())
                } else {
                    val errorCode = response.code()
                    // A missing error body becomes an empty string, which JSONObject rejects, so
                    // that case ends in the catch block as "Unknown Error".
                    val errorString = response.errorBody()?.string() ?: ""
                    val errorMethod = response.raw().request.method
                    val errorURL = response.raw().request.url.toString()
                    // Every branch of the try and of the catch yields an Outcome.Failure, so
                    // exactly one outcome is delivered for an error response.
                    val failure = try {
                        // getString throws when error_message is absent, sending the response to
                        // the catch block.
                        val errorMessage = JSONObject(errorString).getString("error_message")
                        // org.json's isNull is true both for an absent key and for JSON null, so
                        // either case gives an empty details array.
                        val errorDetails = if (JSONObject(errorString).isNull("error_details")) JSONArray() else
                            JSONObject(errorString).getJSONArray("error_details")
                        // The server's own string code, as opposed to the HTTP status in
                        // errorCode; it selects the branch below.
                        val errorCode2 = JSONObject(errorString).getString("error_code")
                        if (errorString != "Canceled") SnapshotManager.logError(apiName, "$errorMethod $errorURL", "null", errorCode.toString(), errorString, DataRepository.accessToken.value ?: "", DataRepository.pushToken.value ?: "")
                        Snapshot.apiError(errorCode, null, errorString, errorMessage, methodName, apiName)

                        when (errorCode2) {
                            "paramValidationFailed" -> {
                                // Only the first entry of error_details decides the message here.
                                if (errorDetails.length() > 0) {
                                    val error0 = errorDetails.get(0).toString()
                                    val errorField0 = JSONObject(error0).getString("error_field")
                                    // A refresh_token field is the only case that also passes the
                                    // field name, letting callers tell an expired session apart.
                                    if (errorField0 == "refresh_token") {
                                        Outcome.Failure("Session expired", JSONObject(error0).getString("error_message"), errorCode, errorCode2, errorField0)
                                    } else if (errorField0 == "otp")
                                        Outcome.Failure("Invalid OTP", "The OTP entered is incorrect.", errorCode, errorCode2)
                                    else {
                                        Outcome.Failure("Error", JSONObject(error0).getString("error_message"), errorCode, errorCode2)
                                    }

                                } else {
                                    Outcome.Failure("Error", errorMessage, errorCode, errorCode2)
                                }
                            }
                            "wrongUsernameOrPassword" -> Outcome.Failure(
                                "The phone number or password is invalid",
                                "Please check and try again.",
                                errorCode,
                                errorCode2
                            )
                            "shopperExist" -> {
                                if (errorDetails.length() > 0) {
                                    val errorFields = arrayListOf<String>()
                                    // Each details entry must carry error_field; an entry without
                                    // it throws and falls into the catch block.
                                    for (i in 0 until errorDetails.length()) {
                                        val error = errorDetails.get(i).toString()
                                        val errorField = JSONObject(error).getString("error_field")
                                        errorFields += errorField
                                    }
                                    // For example, details with fields mobile and email give the
                                    // combined message; a lone email entry falls through to the
                                    // first-entry check and gives "Email Already In Use".
                                    if (errorFields.containsAll(listOf("mobile", "email"))) {
                                        Outcome.Failure("Phone Number and Email Already In Use", "Please use another number and email or try signing in instead.", errorCode, errorCode2)
                                    } else {
                                        val error0 = errorDetails.get(0).toString()
                                        val errorField0 = JSONObject(error0).getString("error_field")
                                        if (errorField0 == "mobile")
                                            Outcome.Failure("Phone Number Already In Use.", "Please use another number or try signing in instead.", errorCode, errorCode2)
                                        else if (errorField0 == "email")
                                            Outcome.Failure("Email Already In Use", "Please use another email or try signing in instead.", errorCode, errorCode2)
                                        else Outcome.Failure("Error encountered", JSONObject(error0).getString("error_message"), errorCode, errorCode2)
                                    }
                                } else {
                                    Outcome.Failure("Error", errorMessage, errorCode, errorCode2)
                                }
                            }
                            "mobileOtpNotMatched" -> Outcome.Failure("Invalid OTP", "The OTP entered is incorrect.", errorCode, errorCode2)
                            "mobileOtpExpired" -> Outcome.Failure("Invalid OTP", "The OTP entered is incorrect.", errorCode, errorCode2)
                            "otpExpired" -> Outcome.Failure("Invalid OTP", "The OTP entered is incorrect.", errorCode, errorCode2)
                            else -> {
                                // Unrecognised server codes are also reported as a Throwable so
                                // they appear in the error log.
                                Throwable(errorMessage).logError("parseProdigiousError")
                                Outcome.Failure("Error", errorMessage, errorCode, errorCode2)
                            }
                        }
                    } catch (t: Throwable) {
                        // Reached on malformed JSON or missing keys; the Failure carries no server
                        // code, only the HTTP status.
                        t.logError("parseProdigiousError")
                        if (errorString != "Canceled") SnapshotManager.logError(apiName, "$errorMethod $errorURL", "null", errorCode.toString(), errorString, DataRepository.accessToken.value ?: "", DataRepository.pushToken.value ?: "")
                        Snapshot.apiError(errorCode, null, errorString, "Unknown Error", methodName, apiName)
                        Outcome.Failure("Unknown Error", t.localizedMessage, errorCode)
                    }

                    outcome.invoke(failure)
                }
            }

            // Called when no HTTP response arrived, so there is no status code and "-" is logged
            // in its place.
            override fun onFailure(call: Call<Any>, t: Throwable) {
                val method = call.request().method
                val url = call.request().url.toString()
                // localizedMessage can be null, so toString() is the fallback.
                val error = t.localizedMessage ?: t.toString()
                SnapshotManager.logError(
                    apiName,
                    "$method $url",
                    "null",
                    "-",
                    error,
                    DataRepository.accessToken.value ?: "",
                    DataRepository.pushToken.value ?: ""
                )
                val response = Outcome.Failure("Error", error)
                outcome.invoke(response)
            }
        })
    }

    /**
     * The endpoint path is relative to the base URL of CRMManager.retrofit; the body is typed Any
     * because a successful response's content is not read.
     */
    interface Interface {
        @DELETE("v1/oauth/token")
        fun api(): Call<Any>
    }

}
