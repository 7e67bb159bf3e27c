/*
 * Fetches the signed-in user's profile from the CRM service's "v1/me" endpoint through Retrofit
 * and reports the result through the caller's outcome callback. On a successful response with a
 * body, the profile is stored in CRMManager.apiData, saved, and Outcome.Success is returned. A
 * transport failure is logged to SnapshotManager and returned as a generic failure. For other
 * responses, the JSON error body is logged, reported through Snapshot, and mapped by its
 * error_code to a user-facing Outcome.Failure. A body that cannot be parsed falls back to an
 * "Unknown Error" failure.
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
import retrofit2.http.GET

object CRMGetProfileAPI {

    /**
     * Simple class name of this object, used as the tag in every log and error report below.
     */
    internal val apiName = this::class.java.simpleName

    interface Interface {
        @GET("v1/me")
        fun api(): Call<Profile>
    }

    /**
     * The proxy is built once, when the object is first used, from CRMManager's shared Retrofit
     * instance, so the base URL and client settings come from there.
     */
    private val manager = CRMManager.retrofit.create (Interface::class.java)

    /**
     * Returns at once; outcome is invoked later from a Retrofit callback. The method name above is
     * read before enqueueing so that it comes from the calling thread's stack, not the callback's.
     */
    fun request(outcome: (Outcome) -> Unit) {

        // --- SNAPSHOT: Get method name
        val method = Thread.currentThread().stackTrace[2].methodName

        val call = manager.api()

        call.enqueue (object : Callback<Profile> {

            override fun onFailure(call: Call<Profile>, t: Throwable) {
                // No response exists here, so the method and URL come from the original request,
                // and "-" is logged in the status-code position.
                val requestMethodAndUrl: String = call.request().method + " " + call.request().url.toString()
                // localizedMessage may be null, so toString() is used instead.
                val errorMessage: String = t.localizedMessage ?: t.toString()
                SnapshotManager.logError(apiName, requestMethodAndUrl, "null", "-", errorMessage, DataRepository.accessToken.value ?: "", DataRepository.pushToken.value ?: "")
                outcome.invoke(Outcome.Failure("Error", errorMessage))
            }

            override fun onResponse(call: Call<Profile>, response: Response<Profile>) {

                // A 2xx response with no body is not treated as success. It goes to the error
                // branch, where parsing an empty body throws and leads to the "Unknown Error"
                // result.
                if (response.isSuccessful && response.body() != null) {
                    // The profile is assigned before saveData() so that it is persisted, and
                    // before Success so the caller can read it straight away.
                    CRMManager.apiData.profile = response.body()
                    CRMManager.saveData()
                    outcome.invoke(Outcome.Success())
                }
                else {

                    // --- SNAPSHOT: Get request details for logging
                    val code = response.code()
                    // string() consumes the error stream, so the body is read once here and this
                    // variable is reused for parsing and logging. It is "" when there is no body.
                    var errorBody = response.errorBody()?.string() ?: ""
                    val requestMethodAndUrl: String = response.raw().request.method + " " + response.raw().request.url.toString()
                    // The try block evaluates to the Outcome. error_message and error_code are
                    // required, because getString throws when either is missing, while
                    // error_details may be null or absent. Any JSONException ends in the catch
                    // below.
                    val result = try {

                        // --- SNAPSHOT: Extract error message
                        // Server error message
                        val errorMessage = JSONObject(errorBody).getString("error_message")

                        // Per-field error details, empty when absent
                        val errorDetails = if (JSONObject(errorBody).isNull("error_details")) JSONArray() else JSONObject(errorBody).getJSONArray("error_details")

                        // Value of prodigious error code, e.g. "wrongUsernameOrPassword"
                        val errorCode = JSONObject(errorBody).getString("error_code")

                        // Log only if the error body is not "Canceled"
                        if (errorBody != "Canceled") SnapshotManager.logError(apiName, requestMethodAndUrl, "null", code.toString(), errorBody, DataRepository.accessToken.value ?: "", DataRepository.pushToken.value ?: "")

                        // --- SNAPSHOT: Report API error
                        Snapshot.apiError(code, null, errorBody, errorMessage, method, apiName)

                        // --- SNAPSHOT: Return mapped error
                        // Display this to the user
                        when (errorCode) {

                            // --- SNAPSHOT: RETURN USER FRIENDLY ERROR FOR PRODIGIOUS ERROR CODE
                            "otpExpired" -> Outcome.Failure("Invalid OTP", "The OTP entered is incorrect.", code, errorCode)

                                "wrongUsernameOrPassword" -> Outcome.Failure("The phone number or password is invalid", "Please check and try again.", code, errorCode)

                            "paramValidationFailed" -> {
                                // Only the first detail decides the message. For example,
                                // [{"error_field":"otp"}] gives "Invalid OTP", and any other field
                                // uses that detail's own error_message.
                                if (errorDetails.length() > 0) {
                                    val err = errorDetails.get(0).toString()
                                    val field = JSONObject(err).getString("error_field")
                                    when {
                                        field == "otp" -> Outcome.Failure("Invalid OTP", "The OTP entered is incorrect.", code, errorCode)
                                        // Only this case passes the field name as an extra
                                        // argument to Failure.
                                        field == "refresh_token" -> Outcome.Failure("Session expired", JSONObject(err).getString("error_message"), code, errorCode, field)
                                        else -> Outcome.Failure("Error", JSONObject(err).getString("error_message"), code, errorCode)
                                    }
                                } else {
                                    Outcome.Failure("Error", errorMessage, code, errorCode)
                                }
                            }

                            "mobileOtpNotMatched" -> Outcome.Failure("Invalid OTP", "The OTP entered is incorrect.", code, errorCode)

                            "shopperExist" -> {
                                // Every detail must carry error_field, or getString throws and the
                                // catch handles it.
                                if (errorDetails.length() > 0) {
                                    // Collect every conflicting field
                                    val fields = mutableListOf<String>()
                                    for (i in 0 until errorDetails.length()) {
                                        val err = errorDetails.get(i).toString()
                                        fields.add(JSONObject(err).getString("error_field"))
                                    }
                                    // Fields ["email","mobile"] in any order give the combined
                                    // message. With only one of them, the first detail decides
                                    // below; for example, ["email"] gives the email message.
                                    if (fields.containsAll(listOf("mobile", "email"))) {
                                        Outcome.Failure("Phone Number and Email Already In Use", "Please use another number and email or try signing in instead.", code, errorCode)
                                    } else {
                                        val err = errorDetails.get(0).toString()
                                        val field = JSONObject(err).getString("error_field")
                                        when {
                                            field == "mobile" -> Outcome.Failure("Phone Number Already In Use.", "Please use another number or try signing in instead.", code, errorCode)
                                            field == "email" -> Outcome.Failure("Email Already In Use", "Please use another email or try signing in instead.", code, errorCode)
                                            else -> Outcome.Failure("Error encountered", JSONObject(err).getString("error_message"), code, errorCode)
                                        }
                                    }
                                } else {
                                    Outcome.Failure("Error", errorMessage, code, errorCode)
                                }
                            }

                            "mobileOtpExpired" -> Outcome.Failure("Invalid OTP", "The OTP entered is incorrect.", code, errorCode)

                            // Return detailed message for this HTTP error
                            else -> {
                                // Codes not listed above are logged through logError as well as
                                // being returned with the server's error_message.
                                Throwable(errorMessage).logError("parseProdigiousError")
                                Outcome.Failure("Error", errorMessage, code, errorCode)
                            }

                        }
                    } catch (t: Throwable) {

                        // Reached on invalid JSON, including an empty body, or on missing required
                        // keys. The full raw body is logged and reported, since no message could
                        // be extracted.
                        t.logError("parseProdigiousError")

                        // --- SNAPSHOT: Raw error body, e.g. "This is not valid JSON"
                        if (errorBody != "Canceled") SnapshotManager.logError(apiName, requestMethodAndUrl, "null", code.toString(), errorBody, DataRepository.accessToken.value ?: "", DataRepository.pushToken.value ?: "")

                        // --- SNAPSHOT: Report API error
                        Snapshot.apiError(code, null, errorBody, "Unknown Error", method, apiName)

                        // Display this to the user
                        Outcome.Failure("Unknown Error", t.localizedMessage, code)

                    }

                    // Called once with whichever Outcome the try or catch produced.
                    outcome.invoke(result)

                }
            }
        })
    }
}
