/*
 * Sends the user's push, email and SMS consent choices to the CRM server as an asynchronous
 * form-encoded PUT, and reports the result through the caller's callback. A 2xx reply stores the
 * returned consent in CRMManager.apiData, persists it, and reports Success. An HTTP error reply is
 * parsed as JSON and logged to SnapshotManager and Snapshot. Its error_code and error_details are
 * then turned into an Outcome.Failure with user-facing text, and any parsing problem falls back to
 * an "Unknown Error" failure. A transport-level failure is logged and reported as a plain failure,
 * so each finished call hands one Outcome to the callback.
 */
package com.norlelio.mall.trx.manager_crm.api

import com.norlelio.common72.Snapshot
import com.norlelio.mall.trx.manager_crm.CRMManager
import com.norlelio.mall.trx.manager_crm.PDPAConsent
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

/**
 * As a singleton object, the Retrofit service below is built once, on first use, and reused by
 * every request.
 */
object CRMUpdatePDPAConsentAPI {

    /**
     * Used as the API tag in every SnapshotManager.logError and Snapshot.apiError call below.
     */
    private val apiName = CRMUpdatePDPAConsentAPI::class.java.simpleName

    /**
     * Built from CRMManager.retrofit, so the base URL, HTTP client and converters all come from
     * there, and the relative path in Interface is resolved against that base URL.
     */
    private val manager =
        CRMManager.retrofit.create(Interface::class.java)

    /**
     * Returns at once; the outcome lambda runs later from a Retrofit callback, never on the
     * calling stack.
     */
    fun request(
        pushNotificationConsent: Boolean,
        emailConsent: Boolean,
        smsConsent: Boolean,
        outcome: (Outcome) -> Unit
    ) {
        // Index 0 is getStackTrace and index 1 is request itself, so index 2 is the method that
        // called request. It is read here because inside the callbacks the stack no longer
        // contains the caller.
        val functionName = Thread.currentThread().stackTrace[2].methodName
        // Each flag is sent as a form field named in Interface, and enqueue runs the call in the
        // background.
        manager.api(pushNotificationConsent, emailConsent, smsConsent)
            .enqueue(object : Callback<PDPAConsent> {
                override fun onResponse(
                    call: Call<PDPAConsent>,
                    response: Response<PDPAConsent>
                ) {
                    // isSuccessful is true only for status codes 200 to 299.
                    if (response.isSuccessful) {
                        // The body can be null, for example on an empty 2xx reply, and is stored
                        // as null in that case.
                        val pdpaConsent = response.body()
                        CRMManager.apiData.PDPAConsent = pdpaConsent
                        // This must follow the assignment above so that the saved data includes
                        // the new consent.
                        CRMManager.saveData()
                        outcome(Outcome.Success())
                    } else {
                        val errorCode = response.code()
                        // An absent error body becomes an empty string, which JSONObject rejects,
                        // so that case always ends in the catch block.
                        val error: String = response.errorBody()?.string() ?: ""
                        // Method and URL come from the raw OkHttp response and are used only to
                        // label the log entry.
                        val rawRequestMethod = response.raw().request.method
                        val rawRequestUrl = response.raw().request.url.toString()
                        // The try is an expression: the last value of whichever branch runs, an
                        // Outcome.Failure in every case, becomes outcomeData.
                        val outcomeData = try {
                            // getString throws when error_message is missing, so a body without it
                            // goes straight to the catch block.
                            val errorMessage =
                                JSONObject(error).getString("error_message")
                            // isNull is true both for an absent key and for a JSON null, and both
                            // give an empty array. A value that is present but not an array makes
                            // getJSONArray throw.
                            val errorDetails =
                                if (JSONObject(error).isNull("error_details")) JSONArray() else JSONObject(
                                    error
                                ).getJSONArray("error_details")

                            // A missing error_code throws here before the two log calls below
                            // run, so the catch block records the response once.
                            val prodigiousCode = JSONObject(error).getString("error_code")

                            if (error != "Canceled") {
                                SnapshotManager.logError(
                                    apiName,
                                    "$rawRequestMethod ${rawRequestUrl}",
                                    "null",
                                    errorCode.toString(),
                                    error,
                                    DataRepository.accessToken.value ?: "",
                                    DataRepository.pushToken.value ?: ""
                                )
                            }

                            // Unlike the SnapshotManager log, this call has no "Canceled" check
                            // and runs for every error body that parsed this far.
                            Snapshot.apiError(
                                errorCode,
                                null,
                                error,
                                errorMessage,
                                functionName,
                                apiName
                            )

                            // Each branch maps one server error_code to a title and message, and
                            // passes the code on so the caller can tell failures apart.
                            when (prodigiousCode) {
                                "shopperExist" -> {
                                    // Every detail entry must be a JSON object with error_field;
                                    // otherwise the parse throws and the catch block produces the
                                    // result.
                                    if (errorDetails.length() > 0) {
                                        val fields = mutableListOf<String>()
                                        for (i in 0 until errorDetails.length()) {
                                            // The entry is turned to text and parsed again as its
                                            // own JSONObject.
                                            val field = errorDetails.get(i).toString()
                                            val errField =
                                                JSONObject(field).getString("error_field")
                                            fields.add(errField)
                                        }
                                        // to check whether list contains phone number and email
                                        // or just contains one of it, and execute according action
                                        if (fields.containsAll(listOf("mobile", "email"))) {
                                            // Order does not matter here: details
                                            // [{"error_field":"email"},{"error_field":"mobile"}]
                                            // still give this combined message.
                                            Outcome.Failure(
                                                "Phone Number and Email Already In Use",
                                                "Please use another number and email or try signing in instead.",
                                                errorCode,
                                                "shopperExist"
                                            )
                                        } else {
                                            // Only the first entry decides the message. With
                                            // [{"error_field":"name"},{"error_field":"email"}] the
                                            // first field is "name", so the else branch runs, even
                                            // though "email" comes later.
                                            val errorMsg = errorDetails.get(0).toString()
                                            when (JSONObject(errorMsg).getString("error_field")) {
                                                "mobile" -> {
                                                    Outcome.Failure(
                                                        "Phone Number Already In Use.",
                                                        "Please use another number or try signing in instead.",
                                                        errorCode,
                                                        "shopperExist"
                                                    )
                                                }
                                                "email" -> {
                                                    Outcome.Failure(
                                                        "Email Already In Use",
                                                        "Please use another email or try signing in instead.",
                                                        errorCode,
                                                        "shopperExist"
                                                    )
                                                }
                                                else -> {
                                                    // The text comes from the first entry's own
                                                    // error_message, which must exist or the catch block
                                                    // takes over.
                                                    Outcome.Failure(
                                                        "Error encountered",
                                                        JSONObject(errorMsg).getString("error_message"),
                                                        errorCode,
                                                        "shopperExist"
                                                    )
                                                }
                                            }
                                        }
                                    } else {
                                        // With no details, the top-level error_message from the
                                        // body is shown.
                                        Outcome.Failure(
                                            "Error",
                                            errorMessage,
                                            errorCode,
                                            "shopperExist"
                                        )
                                    }
                                }
                                "mobileOtpExpired" ->
                                    Outcome.Failure(
                                        "Invalid OTP",
                                        "The OTP entered is incorrect.",
                                        errorCode,
                                        "mobileOtpExpired"
                                    )
                                "otpExpired" ->
                                    Outcome.Failure(
                                        "Invalid OTP",
                                        "The OTP entered is incorrect.",
                                        errorCode,
                                        "otpExpired"
                                    )
                                "mobileOtpNotMatched" -> {
                                    // This has the same title and text as the two expiry codes
                                    // above; only the fourth argument tells the three apart.
                                    Outcome.Failure(
                                        "Invalid OTP",
                                        "The OTP entered is incorrect.",
                                        errorCode,
                                        "mobileOtpNotMatched"
                                    )
                                }
                                "wrongUsernameOrPassword" -> {
                                    // The user sees one message whether the phone number or the
                                    // password was wrong.
                                    Outcome.Failure(
                                        "The phone number or password is invalid",
                                        "Please check and try again.",
                                        errorCode,
                                        "wrongUsernameOrPassword"
                                    )
                                }
                                "paramValidationFailed" -> {
                                    // As with shopperExist, only the first entry in error_details
                                    // is checked.
                                    if (errorDetails.length() > 0) {
                                        val item = errorDetails.get(0).toString()
                                        when (JSONObject(item).getString("error_field")) {
                                            "refresh_token" -> {
                                                // This is the only failure built with a fifth
                                                // argument, "refresh_token", so callers can pick out
                                                // an expired session from other validation errors.
                                                Outcome.Failure(
                                                    "Session expired",
                                                    JSONObject(item).getString("error_message"),
                                                    errorCode,
                                                    "paramValidationFailed",
                                                    "refresh_token"
                                                )
                                            }
                                            "otp" -> {
                                                Outcome.Failure(
                                                    "Invalid OTP",
                                                    "The OTP entered is incorrect.",
                                                    errorCode,
                                                    "paramValidationFailed"
                                                )
                                            }
                                            else -> {
                                                Outcome.Failure(
                                                    "Error",
                                                    JSONObject(item).getString("error_message"),
                                                    errorCode,
                                                    "paramValidationFailed"
                                                )
                                            }
                                        }
                                    } else {
                                        // Re-reading error_code here always gives
                                        // "paramValidationFailed", since this branch runs only for
                                        // that code.
                                        Outcome.Failure(
                                            "Error",
                                            errorMessage,
                                            errorCode,
                                            JSONObject(error).getString("error_code")
                                        )
                                    }
                                }
                                else -> {
                                    // An unknown code is reported and still passed through. For
                                    // example, error_code "rateLimited" gives Failure("Error",
                                    // errorMessage, errorCode, "rateLimited").
                                    val exception = Throwable(errorMessage)
                                    exception.logError("parseProdigiousError")
                                    Outcome.Failure(
                                        "Error",
                                        errorMessage,
                                        errorCode,
                                        JSONObject(error).getString("error_code")
                                    )
                                }
                            }
                        } catch (exception: Throwable) {
                            // Catching Throwable means any failure from a non-JSON body, a missing
                            // key or a malformed detail entry ends here with the generic result
                            // below.
                            exception.logError("parseProdigiousError")
                            // A body of exactly "Canceled" is not valid JSON, so it always lands
                            // in this block, where this check keeps it out of the SnapshotManager
                            // log.
                            if (error != "Canceled") {
                                SnapshotManager.logError(
                                    apiName,
                                    "$rawRequestMethod ${rawRequestUrl}",
                                    "null",
                                    errorCode.toString(),
                                    error,
                                    DataRepository.accessToken.value ?: "",
                                    DataRepository.pushToken.value ?: ""
                                )
                            }
                            // "Unknown Error" stands in for the message because error_message
                            // could not be read.
                            Snapshot.apiError(
                                errorCode,
                                null,
                                error,
                                "Unknown Error",
                                functionName,
                                apiName
                            )
                            // No server error code is passed, because parsing failed before one
                            // could be trusted. The message is the parse exception's text, which
                            // may be null.
                            Outcome.Failure(
                                "Unknown Error",
                                exception.localizedMessage,
                                errorCode
                            )
                        }
                        // This is the single callback for every non-2xx path, whether parsing
                        // succeeded or not.
                        outcome(outcomeData)
                    }
                }

                // Retrofit calls this when no usable response exists, for example on a network
                // error, a cancelled call, or a success body the converter could not read.
                override fun onFailure(call: Call<PDPAConsent>, t: Throwable) {
                    // With no response available, method and URL are taken from the call's own
                    // request.
                    val rawRequestMethod = call.request().method
                    val rawRequestUrl = call.request().url.toString()
                    val errorMessage = t.localizedMessage ?: t.toString()

                    // "-" fills the status field since no HTTP status exists. Unlike the
                    // error-body path, nothing is filtered here, so cancellations are logged too.
                    SnapshotManager.logError(
                        apiName,
                        "$rawRequestMethod ${rawRequestUrl}",
                        "null",
                        "-",
                        errorMessage,
                        DataRepository.accessToken.value ?: "",
                        DataRepository.pushToken.value ?: ""
                    )

                    // Only a title and message are passed, with no status or error code, so
                    // callers cannot branch on a server code for these failures.
                    outcome(
                        Outcome.Failure(
                            title = "Error",
                            message = errorMessage
                        )
                    )
                }
            })

    }

    /**
     * Retrofit builds the implementation of this interface at runtime; api only prepares a Call,
     * and nothing is sent until enqueue.
     */
    interface Interface {
        /**
         * Form encoding sends the three flags as fields in the request body, with "v1/me/consents"
         * resolved against the Retrofit base URL.
         */
        @FormUrlEncoded
        @PUT("v1/me/consents")
        fun api(
            @Field("push_notification_consent") pushNotificationConsent: Boolean,
            @Field("email_consent") emailConsent: Boolean,
            @Field("sms_consent") smsConsent: Boolean
        ): Call<PDPAConsent>
    }
}
