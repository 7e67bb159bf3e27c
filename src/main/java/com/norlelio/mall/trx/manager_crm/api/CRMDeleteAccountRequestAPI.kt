/*
 * Sends the request that deletes the signed-in shopper's profile and turns the reply into an
 * Outcome for the caller. `request` queues one Retrofit DELETE call; every path that either
 * callback takes ends in exactly one call to `outcome`. A 2xx reply gives Success. Any other
 * status has its JSON error body parsed, logged to `SnapshotManager` and `Snapshot`, and mapped by
 * its error code to a Failure with a title and a message. A transport failure is logged and
 * reported without an HTTP code.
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

/**
 * Singleton, so the Retrofit proxy below is built once and shared by every call to `request`.
 */
object CRMDeleteAccountRequestAPI {

    /**
     * Class simple name, used as the API tag in every log and `Snapshot` entry written here.
     */
    val apiName = CRMDeleteAccountRequestAPI.javaClass.simpleName
    /**
     * Proxy for `Interface`, built from `CRMManager.retrofit` when the object is first used; it
     * takes that instance's base URL.
     */
    private val manager: Interface = CRMManager.retrofit.create(Interface::class.java)

    /**
     * Returns at once; `outcome` is invoked later from a Retrofit callback, not on this call's
     * stack.
     */
    fun request(outcome: (Outcome) -> Unit) {
        // Read here, on the caller's thread, before `enqueue`. The callbacks run outside this
        // stack, so this frame would no longer be reachable there. Index 2 counts down from the
        // top of the current stack.
        val methodName =
            Thread.currentThread().stackTrace[2].methodName
        // The response type is `Any`, so a successful body is never inspected; only the status
        // code decides success.
        manager.api().enqueue(object : Callback<Any> {
            override fun onResponse(call: Call<Any>, response: Response<Any>) {
                // Any 2xx status counts as success.
                if (response.isSuccessful) {
                    outcome(Outcome.Success())
                } else {
                    val code = response.code()
                    // `string()` consumes the body, so it is read once and reused. A missing body
                    // becomes "", which `JSONObject` rejects, so that case ends in the catch
                    // block.
                    val errorBody = response.errorBody()?.string() ?: ""
                    val requestMethod = response.raw().request.method
                    // Method and URL come from the request that produced this response, for the
                    // log entry below.
                    val requestUrl = response.raw().request.url.toString()
                    // Maps the error body to a user-facing failure; unparsable bodies become "Unknown Error".
                    val failure = try {
                        // `getString` throws if `error_message` is missing, which also sends the
                        // reply to the catch block.
                        val errorMessage = JSONObject(errorBody).getString("error_message")
                        // `isNull` is true both for a missing key and for a JSON null, so either
                        // gives an empty array and the detail-based branches below fall back to
                        // `errorMessage`.
                        val errorDetails = if (JSONObject(errorBody).isNull("error_details")) {
                            JSONArray()
                        } else {
                            JSONObject(errorBody).getJSONArray("error_details")
                        }
                        // error_code is read before the logging below, so a body without it
                        // throws here and the catch block logs it once as "Unknown Error".
                        val errorCode = JSONObject(errorBody).getString("error_code")
                        if (errorBody != "Canceled") {
                            SnapshotManager.logError(
                                apiName,
                                "$requestMethod $requestUrl",
                                "null",
                                code.toString(),
                                errorBody,
                                DataRepository.accessToken.value.orEmpty(),
                                DataRepository.pushToken.value.orEmpty()
                            )
                        }
                        // Records the status, the raw body and the server's message, tagged with
                        // the caller's method name captured above.
                        Snapshot.apiError(code, null, errorBody, errorMessage, methodName, apiName)
                        // Used as an expression: the Failure chosen by each branch becomes the
                        // value of the try, and so of `failure`.
                        when (errorCode) {
                            "mobileOtpNotMatched" -> {
                                Outcome.Failure(
                                    "Invalid OTP",
                                    "The OTP entered is incorrect.",
                                    code,
                                    errorCode
                                )
                            }
                            "mobileOtpExpired" -> {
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
                            "shopperExist" -> {
                                // Without details the server's top-level message is shown under
                                // the title "Error".
                                if (errorDetails.length() > 0) {
                                    val erroredFields = mutableListOf<String>()
                                    // Every entry must carry `error_field`; one without it throws
                                    // and the whole reply falls to the catch block.
                                    for (index in 0 until errorDetails.length()) {
                                        val err = errorDetails.get(index).toString()
                                        erroredFields.add(JSONObject(err).getString("error_field"))
                                    }
                                    // Order does not matter. Details naming "email" and "mobile"
                                    // in either order give the combined message, and extra fields
                                    // do not prevent it.
                                    if (erroredFields.containsAll(
                                            listOf(
                                                "mobile",
                                                "email"
                                            )
                                        )
                                    ) {
                                        Outcome.Failure(
                                            "Phone Number and Email Already In Use",
                                            "Please use another number and email or try signing in instead.",
                                            code,
                                            errorCode
                                        )
                                    } else {
                                        // Only the first entry decides the message here. For
                                        // example, [{"error_field":"username", ...}] leads to
                                        // "Error encountered" with that entry's own
                                        // `error_message`.
                                        val err = errorDetails.get(0).toString()
                                        val firstErrorField =
                                            JSONObject(err).getString("error_field")
                                        if (firstErrorField == "mobile") {
                                            Outcome.Failure(
                                                "Phone Number Already In Use.",
                                                "Please use another number or try signing in instead.",
                                                code,
                                                errorCode
                                            )
                                        } else if (firstErrorField == "email") {
                                            Outcome.Failure(
                                                "Email Already In Use",
                                                "Please use another email or try signing in instead.",
                                                code,
                                                errorCode
                                            )
                                        } else {
                                            Outcome.Failure(
                                                "Error encountered",
                                                JSONObject(err).getString("error_message"),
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
                            "wrongUsernameOrPassword" -> {
                                Outcome.Failure(
                                    "The phone number or password is invalid",
                                    "Please check and try again.",
                                    code,
                                    errorCode
                                )
                            }
                            "paramValidationFailed" -> {
                                // Like the `shopperExist` case, this looks only at the first
                                // detail entry.
                                if (errorDetails.length() > 0) {
                                    val err = errorDetails.get(0).toString()
                                    val field = JSONObject(err).getString("error_field")
                                    if (field == "otp") {
                                        Outcome.Failure(
                                            "Invalid OTP",
                                            "The OTP entered is incorrect.",
                                            code,
                                            errorCode
                                        )
                                    } else if (field == "refresh_token") {
                                        // The only branch that passes the field name as a fifth
                                        // argument, so the caller can tell an expired session from
                                        // other failures.
                                        Outcome.Failure(
                                            "Session expired",
                                            JSONObject(err).getString("error_message"),
                                            code,
                                            errorCode,
                                            field
                                        )
                                    } else {
                                        Outcome.Failure(
                                            "Error",
                                            JSONObject(err).getString("error_message"),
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
                                // Unlisted error codes are logged as errors before the generic
                                // failure is returned.
                                Throwable(errorMessage).logError("parseProdigiousError")
                                Outcome.Failure(
                                    "Error",
                                    errorMessage,
                                    code,
                                    errorCode
                                )
                            }
                        }
                    } catch (e: Throwable) {
                        // Catches any Throwable from parsing or from the branches above, including
                        // a missing key or a non-JSON body, so `outcome` is still called.
                        e.logError("parseProdigiousError")
                        // In this block a body equal to "Canceled" skips the snapshot log; the
                        // `Snapshot` record below is written either way.
                        if (errorBody != "Canceled") {
                            SnapshotManager.logError(
                                apiName,
                                "$requestMethod $requestUrl",
                                "null",
                                code.toString(),
                                errorBody,
                                DataRepository.accessToken.value.orEmpty(),
                                DataRepository.pushToken.value.orEmpty()
                            )
                        }
                        Snapshot.apiError(code, null, errorBody, "Unknown Error", methodName, apiName)
                        // `localizedMessage` may be null; it is passed through as is, and no error
                        // code is attached.
                        Outcome.Failure(
                            "Unknown Error",
                            e.localizedMessage,
                            code
                        )
                    }
                    // The single delivery point for every non-2xx response.
                    outcome(failure)
                }
            }

            // Called when no HTTP response arrived, for example a network error or a cancelled
            // call.
            override fun onFailure(call: retrofit2.Call<Any>, t: Throwable) {
                // Some throwables carry no message, so `toString()` gives at least the exception
                // class name.
                val errorMessage = t.localizedMessage ?: t.toString()
                // "-" stands in the status column because there is no HTTP code. Unlike
                // `onResponse`, this path has no "Canceled" check and always logs.
                SnapshotManager.logError(
                    apiName,
                    "${call.request().method} ${call.request().url}",
                    "null",
                    "-",
                    errorMessage,
                    DataRepository.accessToken.value.orEmpty(),
                    DataRepository.pushToken.value.orEmpty()
                )
                // The two-argument Failure carries no HTTP status or error code.
                outcome(Outcome.Failure("Error", errorMessage))
            }
        })
    }

    /**
     * The path is relative, so it resolves against the base URL of `CRMManager.retrofit`; the call
     * has no parameters or body.
     */
    interface Interface {
        @DELETE("v1/me/shopper_profile")
        fun api(): Call<Any>
    }
}
