/*
 * Requests a one-time password for a phone number by splitting it into country calling code and
 * national number and POSTing them through a Retrofit service built from CRMManager.retrofit.
 * request fills the shared params object, sends a copy asynchronously, and reports through its
 * outcome callback once: on any non-2xx response, in onResponse or onFailure. A parse failure of
 * the phone number throws from request itself, before anything is sent, so no callback fires.
 * Error bodies are read as JSON and mapped by error_code to Outcome.Failure values with
 * user-facing titles and messages; bodies that don't fit that shape become "Unknown Error". Errors
 * are logged to SnapshotManager and Snapshot along the way.
 */
package com.norlelio.mall.trx.manager_crm.api

import com.google.i18n.phonenumbers.PhoneNumberUtil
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

/**
 * Holds one Retrofit proxy and one shared Parameter instance for the process, so concurrent calls
 * share the params field but not the copies they send.
 */
object CRMGetOtpAPI {

    /**
     * The simple class name, "CRMGetOtpAPI", used as the target label in every log entry this
     * object writes.
     */
    private val apiName: String = CRMGetOtpAPI::class.java.simpleName

    /**
     * The properties are var so request can overwrite the shared instance in place before copying
     * it.
     */
    @Serializable
    data class Parameter (var mobile_country_prefix: String?, var mobile: String?)
    /**
     * Only message is read, and it goes to the caller on success.
     */
    data class GetOtpResult (val message: String)

    interface Interface {
        /**
         * The path is resolved against the base URL configured on CRMManager.retrofit.
         */
        @POST("v1/oauth/mobile_verification/otps")
        fun api(@Body params: com.norlelio.mall.trx.manager_crm.api.CRMGetOtpAPI.Parameter): Call<com.norlelio.mall.trx.manager_crm.api.CRMGetOtpAPI.GetOtpResult>
    }

    /**
     * Created once when the object is first used, and reused for every request.
     */
    private val manager: com.norlelio.mall.trx.manager_crm.api.CRMGetOtpAPI.Interface = CRMManager.retrofit.create(com.norlelio.mall.trx.manager_crm.api.CRMGetOtpAPI.Interface::class.java)

    /**
     * One instance is shared by every call. request overwrites both fields before each send, and
     * each call sends and logs its own copy taken at that moment.
     */
    val params =
        com.norlelio.mall.trx.manager_crm.api.CRMGetOtpAPI.Parameter(
            mobile_country_prefix = null,
            mobile = null
        )


    /**
     * Results arrive asynchronously: result carries the server's message on success and is always
     * null on failure.
     */
    fun request(phoneNumber: String, outcome: (
        result: String?,
        status: com.norlelio.mall.trx.models.Outcome
    ) -> Unit) {

        // Frame 2 of the current stack is read because frames 0 and 1 are normally getStackTrace
        // and request itself, so on the JVM this is usually the caller's method name; it is passed
        // to Snapshot.apiError as the method label.
        val apiMethodName = Thread.currentThread().stackTrace[2].methodName

        val phoneUtil = PhoneNumberUtil.getInstance()
        // The region code is used only when the input has no international prefix; with
        // "+60123456789" the prefix in the string wins and the region is ignored. An unparsable
        // input throws NumberParseException here, out of request.
        val phoneNumber = phoneUtil.parse(phoneNumber, "MY")
        // For +60 12-345 6789 this gives "60" as the prefix and "123456789" as the national
        // number, with any leading zero of the local form dropped.
        params.mobile_country_prefix = phoneNumber.countryCode.toString()
        params.mobile = phoneNumber.nationalNumber.toString()
        // This local shadows the field, so the callbacks below log exactly what was sent even if
        // another request overwrites the shared instance meanwhile.
        val params = this.params.copy()

        manager.api(params)
            .enqueue(object : Callback<com.norlelio.mall.trx.manager_crm.api.CRMGetOtpAPI.GetOtpResult> {

                override fun onResponse(
                    call: Call<com.norlelio.mall.trx.manager_crm.api.CRMGetOtpAPI.GetOtpResult>,
                    response: Response<com.norlelio.mall.trx.manager_crm.api.CRMGetOtpAPI.GetOtpResult>
                ) {

                    // isSuccessful covers status codes 200 to 299; anything else, including
                    // redirects that were not followed, takes the error branch.
                    if (response.isSuccessful) {

                        val result: com.norlelio.mall.trx.manager_crm.api.CRMGetOtpAPI.GetOtpResult? =
                            response.body()

                        // A 2xx reply with an empty body still reports Success, with a null
                        // message.
                        outcome(result?.message,  com.norlelio.mall.trx.models.Outcome.Success())

                    } else {

                        // These values are captured before parsing so both the try and the catch
                        // log the same data.
                        val target = apiName
                        val statusCode = response.code()
                        // errorBody().string() can be read only once, so it is stored and the
                        // stored text is reparsed below. An absent body becomes the empty string,
                        // which makes JSONObject throw and lands in the catch.
                        val errorBody = response.errorBody()?.string() ?: ""
                        val apiMethod = response.raw().request.method
                        val apiURL = response.raw().request.url.toString()

                        // Map the server's error JSON to a user-facing failure; anything unparsable becomes "Unknown Error"
                        val failure: com.norlelio.mall.trx.models.Outcome = try {
                            val errorMessage = JSONObject(errorBody).getString("error_message")
                            // isNull is true both when the key is missing and when it is JSON
                            // null, so either case leaves an empty array.
                            val errorDetails = if (JSONObject(errorBody).isNull("error_details")) {
                                JSONArray()
                            } else {
                                JSONObject(errorBody).getJSONArray("error_details")
                            }

                            // A missing error_code also throws and falls through to the catch
                            // branch, before the error is logged here.
                            val errorCode: String? = JSONObject(errorBody).getString("error_code")

                            // A body that is exactly "Canceled" skips the SnapshotManager entry,
                            // but Snapshot.apiError below still runs.
                            if (errorBody != "Canceled") {
                                SnapshotManager.logError(
                                    target,
                                    "$apiMethod $apiURL",
                                    params.toString(),
                                    statusCode.toString(),
                                    errorBody,
                                    DataRepository.accessToken.value ?: "",
                                    DataRepository.pushToken.value ?: ""
                                )
                            }

                            // Unlike the catch branch, this passes the server's own error_message.
                            Snapshot.apiError(statusCode, params, errorBody, errorMessage, apiMethodName, target)

                            // Each error_code maps to a fixed title and message; codes not listed
                            // here fall to the else branch, which also logs them.
                            when (errorCode) {
                                "otpExpired", "mobileOtpNotMatched", "mobileOtpExpired" ->
                                    Outcome.Failure("Invalid OTP", "The OTP entered is incorrect.", statusCode, errorCode)

                                "wrongUsernameOrPassword" ->
                                    Outcome.Failure(
                                        "The phone number or password is invalid",
                                        "Please check and try again.",
                                        statusCode,
                                        errorCode
                                    )

                                "paramValidationFailed" ->
                                    if (errorDetails.length() > 0) {
                                        // Only the first entry of error_details decides the
                                        // message, and a non-object entry or a missing error_field
                                        // throws into the catch.
                                        val err = errorDetails.get(0).toString()
                                        val errorField = JSONObject(err).getString("error_field")
                                        when (errorField) {
                                            "otp" -> Outcome.Failure(
                                                "Invalid OTP",
                                                "The OTP entered is incorrect.",
                                                statusCode,
                                                errorCode
                                            )
                                            "refresh_token" -> Outcome.Failure(
                                                "Session expired",
                                                JSONObject(err).getString("error_message"),
                                                statusCode,
                                                errorCode,
                                                errorField
                                            )
                                            else -> Outcome.Failure(
                                                "Error",
                                                JSONObject(err).getString("error_message"),
                                                statusCode,
                                                errorCode
                                            )
                                        }
                                    } else {
                                        Outcome.Failure("Error", errorMessage, statusCode, errorCode)
                                    }

                                "shopperExist" ->
                                    if (errorDetails.length() > 0) {
                                        // All fields are collected first so the combined mobile
                                        // and email case can be detected before falling back to
                                        // the first entry.
                                        val errorFields = mutableListOf<String>()
                                        for (i in 0 until errorDetails.length()) {
                                            val err = errorDetails.get(i).toString()
                                            errorFields.add(JSONObject(err).getString("error_field"))
                                        }
                                        // For details with fields ["email", "mobile"] this branch
                                        // gives the combined message; for ["email", "name"] it
                                        // does not, and the first entry, "email", picks the email
                                        // message below.
                                        if (errorFields.containsAll(listOf("mobile", "email"))) {
                                            Outcome.Failure(
                                                "Phone Number and Email Already In Use",
                                                "Please use another number and email or try signing in instead.",
                                                statusCode,
                                                errorCode
                                            )
                                        } else {
                                            val err = errorDetails.get(0).toString()
                                            when (JSONObject(err).getString("error_field")) {
                                                "mobile" -> Outcome.Failure(
                                                    "Phone Number Already In Use.",
                                                    "Please use another number or try signing in instead.",
                                                    statusCode,
                                                    errorCode
                                                )
                                                "email" -> Outcome.Failure(
                                                    "Email Already In Use",
                                                    "Please use another email or try signing in instead.",
                                                    statusCode,
                                                    errorCode
                                                )
                                                else -> Outcome.Failure(
                                                    "Error encountered",
                                                    JSONObject(err).getString("error_message"),
                                                    statusCode,
                                                    errorCode
                                                )
                                            }
                                        }
                                    } else {
                                        Outcome.Failure("Error", errorMessage, statusCode, errorCode)
                                    }

                                else -> {
                                    // Unrecognised codes are logged so new server codes show up,
                                    // and the server's message is passed through unchanged.
                                    Throwable(errorMessage).logError("parseProdigiousError")
                                    Outcome.Failure("Error", errorMessage, statusCode, errorCode)
                                }
                            }
                        } catch (e: Throwable) {
                            // Reached by any throw inside the try, such as a non-JSON body, a
                            // missing error_message or error_code, or a missing key inside a
                            // detail entry.
                            e.logError("parseProdigiousError")

                            if (errorBody != "Canceled") {
                                SnapshotManager.logError(
                                    target,
                                    "$apiMethod $apiURL",
                                    params.toString(),
                                    statusCode.toString(),
                                    errorBody,
                                    DataRepository.accessToken.value ?: "",
                                    DataRepository.pushToken.value ?: ""
                                )
                            }

                            Snapshot.apiError(statusCode, params, errorBody, "Unknown Error", apiMethodName, target)

                            // No error_code is attached here, and localizedMessage may be null.
                            Outcome.Failure("Unknown Error", e.localizedMessage, statusCode)
                        }

                        // On every error path the result is null and the failure carries the
                        // mapped title and message.
                        outcome(null,  failure)
                    }
                }

                override fun onFailure(
                    call: Call<com.norlelio.mall.trx.manager_crm.api.CRMGetOtpAPI.GetOtpResult>,
                    throwable: Throwable
                ) {

                    // Some exceptions have no message, so their toString with the class name is
                    // used instead.
                    val error: String = throwable.localizedMessage ?: throwable.toString()

                    // There is no HTTP response in this case, so "-" stands in the status field,
                    // and the request line comes from the call.
                    SnapshotManager.logError(
                        apiName,
                        "${call.request().method} ${call.request().url}",
                        params.toString(),
                        "-",
                        error,
                        DataRepository.accessToken.value ?: "",
                        DataRepository.pushToken.value ?: ""
                    )

                    // This Failure carries no status code or error code, unlike the response-based
                    // failures.
                    outcome(null,
                        com.norlelio.mall.trx.models.Outcome.Failure(
                            "Error",
                            error
                        )
                    )
                }
            })
    }
}
