/*
 * Fetches the consent record from the v1/me/consents GET endpoint and reports the result through a
 * single Outcome callback. request enqueues the call, and the anonymous Callback handles all three
 * results. On a successful response with a body, the record is stored in CRMManager.apiData and
 * persisted before Outcome.Success is sent. On a transport failure, the error is logged and
 * reported. On an HTTP error, the JSON error body is parsed, its error_code is mapped to a
 * user-facing Outcome.Failure, and the error is logged to SnapshotManager and Snapshot.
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
import retrofit2.http.GET

object CRMGetPDPAConsentAPI {
    /**
     * Label passed as the API name to every logging and Snapshot call below.
     */
    private val apiName = this::class.java.simpleName

    interface Interface {
        @GET("v1/me/consents")
        fun api(): Call<PDPAConsent>
    }

    /**
     * Created once, when this object is first used, from CRMManager.retrofit, so that Retrofit
     * instance must already be configured by then.
     */
    private val manager = CRMManager.retrofit.create(Interface::class.java)

    fun request(outcome: (Outcome) -> Unit) {
        // Name of the calling method, reported along with API errors
        val functionName = Thread.currentThread().stackTrace[2].methodName

        // The callback runs later, after enqueue returns, so functionName is captured above while
        // the caller is still on the stack.
        val callback = object : Callback<PDPAConsent> {
            // Called when no HTTP response was obtained, so the status field is logged as "-".
            override fun onFailure(call: Call<PDPAConsent>, t: Throwable) {
                SnapshotManager.logError(
                    apiName,
                    "${call.request().method} ${call.request().url}",
                    "null",
                    "-",
                    t.localizedMessage ?: "",
                    DataRepository.accessToken.value ?: "",
                    DataRepository.pushToken.value ?: "",
                )

                // The detail is the throwable's localizedMessage, which may be null.
                outcome(Outcome.Failure("Error",
                    t.localizedMessage
                ))
            }

            override fun onResponse(call: Call<PDPAConsent>, response: Response<PDPAConsent>) {
                // Both checks are needed: a 2xx with no body falls through, errorBody is then
                // null, error becomes "", and JSONObject("") throws, so the catch block reports
                // "Unknown Error".
                if (response.isSuccessful && response.body() != null) {
                    // The body is stored before saveData so that the persisted state includes the
                    // new consent record.
                    CRMManager.apiData.PDPAConsent = response.body()
                    CRMManager.saveData()

                    return outcome(Outcome.Success())
                }

                // Assigned in every branch of the when and in the catch block, so it is always set
                // when outcome is called at the end.
                var appError: Outcome.Failure

                val code = response.code()
                // string() consumes the error body, so it is read once here and the resulting
                // string is parsed again wherever needed.
                val error = response.errorBody()?.string() ?: ""
                val type = response.raw().request.method
                val url = response.raw().request.url

                try {
                    // getString throws if error_message is missing or the body is not JSON, which
                    // diverts handling to the catch block.
                    val errorMessage = JSONObject(error).getString("error_message")
                    // isNull is true for an absent key and for JSON null alike, so both give an
                    // empty array and the detail branches below fall back to the generic message.
                    val errorDetails = if (!JSONObject(error).isNull("error_details")) JSONObject(error).getJSONArray("error_details") else JSONArray()

                    // error_code is read before logging, so a body without it is logged only once,
                    // in the catch block.
                    val errorCode = JSONObject(error).getString("error_code")

                    if (error != "Canceled") {
                        SnapshotManager.logError(
                            apiName,
                            "${type} ${url}",
                            "null",
                            code.toString(),
                            error,
                            DataRepository.accessToken.value ?: "",
                            DataRepository.pushToken.value ?: "",
                        )
                    }

                    // This passes the server's error_message, while the catch path passes the
                    // literal "Unknown Error".
                    Snapshot.apiError(
                        code,
                        null,
                        error,
                        errorMessage,
                        functionName,
                        apiName
                    )

                    // Maps the server's error_code to a title and message; for example,
                    // {"error_code":"otpExpired","error_message":"x"} yields "Invalid OTP" with
                    // the fixed text, not "x".
                    appError = when(errorCode) {
                        "wrongUsernameOrPassword" -> {
                            Outcome.Failure(
                                "The phone number or password is invalid",
                                "Please check and try again.",
                                code,
                                errorCode
                            )
                        }
                        "shopperExist" -> {
                            // Every detail must carry error_field, or getString throws and the
                            // catch block takes over.
                            if (errorDetails.length() > 0) {
                                val errorList: MutableList<String> = mutableListOf()
                                for (i in 0 until errorDetails.length()) {
                                    val detailError = errorDetails.get(i).toString()
                                    errorList += JSONObject(detailError).getString("error_field")
                                }

                                // containsAll ignores order and duplicates, so fields
                                // ["email","mobile","mobile"] still produce the combined message.
                                if (errorList.containsAll(listOf("mobile", "email"))) {
                                    Outcome.Failure(
                                        "Phone Number and Email Already In Use",
                                        "Please use another number and email or try signing in instead.",
                                        code,
                                        errorCode
                                    )
                                } else {
                                    // Only the first detail decides here; for fields
                                    // ["name","email"], "name" matches neither case, so that
                                    // detail's own error_message is shown.
                                    val detailError = errorDetails.get(0).toString()
                                    val fieldError = JSONObject(detailError).getString("error_field")

                                    when (fieldError) {
                                        "mobile" -> Outcome.Failure(
                                            "Phone Number Already In Use.",
                                            "Please use another number or try signing in instead.",
                                            code,
                                            errorCode
                                        )
                                        "email" -> Outcome.Failure(
                                            "Email Already In Use",
                                            "Please use another email or try signing in instead.",
                                            code,
                                            errorCode
                                        )
                                        else -> Outcome.Failure(
                                            "Error encountered",
                                            JSONObject(detailError)
                                                .getString("error_message"),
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
                        "mobileOtpNotMatched" -> {
                            Outcome.Failure(
                                "Invalid OTP",
                                "The OTP entered is incorrect.",
                                code,
                                errorCode
                            )
                        }
                        "mobileOtpExpired" -> {
                            // Produces the same failure as mobileOtpNotMatched and otpExpired, so
                            // these three codes are not told apart in the UI.
                            Outcome.Failure(
                                "Invalid OTP",
                                "The OTP entered is incorrect.",
                                code,
                                errorCode
                            )
                        }
                        "otpExpired" -> {
                            Outcome.Failure(
                                "Invalid OTP",
                                "The OTP entered is incorrect.",
                                code,
                                errorCode
                            )
                        }
                        "paramValidationFailed" -> {
                            // Only the first detail is examined, even when the server reports
                            // several invalid fields.
                            if (errorDetails.length() > 0) {
                                val detailError = errorDetails.get(0).toString()
                                val fieldError = JSONObject(detailError).getString("error_field")

                                when (fieldError) {
                                    "otp" -> Outcome.Failure(
                                        "Invalid OTP",
                                        "The OTP entered is incorrect.",
                                        code,
                                        errorCode
                                    )
                                    "refresh_token" -> Outcome.Failure(
                                        "Session expired",
                                        JSONObject(detailError).getString("error_message"),
                                        code,
                                        errorCode,
                                        fieldError
                                    )
                                    else -> Outcome.Failure(
                                        "Error",
                                        JSONObject(detailError).getString("error_message"),
                                        code,
                                        errorCode
                                    )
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
                        else -> {
                            // Codes with no case here are logged under parseProdigiousError, and
                            // the server's own message is shown to the user.
                            Throwable(errorMessage).logError("parseProdigiousError")
                            Outcome.Failure(
                                "Error",
                                errorMessage,
                                code,
                                errorCode
                            )
                        }
                    }
                } catch (ex: Throwable) {
                    // Reached for a non-JSON body, a missing error_message or error_code, or a
                    // detail without error_field or error_message.
                    ex.logError("parseProdigiousError")

                    if (error != "Canceled") {
                        SnapshotManager.logError(
                            apiName,
                            "${type} ${url}",
                            "null",
                            code.toString(),
                            error,
                            DataRepository.accessToken.value ?: "",
                            DataRepository.pushToken.value ?: "",
                        )
                    }

                    Snapshot.apiError(
                        code,
                        null,
                        error,
                        "Unknown Error",
                        functionName,
                        apiName
                    )

                    // No errorCode is passed here, because it could not be parsed from the body.
                    appError = Outcome.Failure("Unknown Error",
                        ex.localizedMessage,
                    code)
                }

                return outcome(appError)
            }
        }

        // Returns immediately; outcome is invoked exactly once, later, from whichever Callback
        // method Retrofit calls.
        manager.api().enqueue(callback)
    }
}
