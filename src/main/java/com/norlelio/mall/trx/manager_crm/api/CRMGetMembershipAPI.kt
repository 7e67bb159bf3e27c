/*
 * Fetches the membership resource through Retrofit and reports the result to a callback as an
 * Outcome. `request` enqueues the GET asynchronously. On a transport failure it logs and returns a
 * generic Failure. On a successful response with a body it stores the membership in
 * `CRMManager.apiData` and persists it. Any other response has its JSON error body parsed into a
 * Failure whose title and text depend on `error_code` and `error_details`, and is reported to both
 * `SnapshotManager.logError` and `Snapshot.apiError` along with the caller's method name.
 */
package com.norlelio.mall.trx.manager_crm.api

import com.norlelio.common72.Snapshot
import com.norlelio.mall.trx.manager_crm.CRMManager
import com.norlelio.mall.trx.manager_crm.Membership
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

/**
 * As a Kotlin object, its fields are initialised on first access, so `CRMManager.retrofit` must be
 * configured before anything touches this object.
 */
object CRMGetMembershipAPI {
    /**
     * Simple name of this object's class, used as the API label in every log and error report
     * below.
     */
    private val apiName = javaClass.simpleName
    /**
     * Built once and reused for every request; the relative path in `Interface` resolves against
     * the base URL of `CRMManager.retrofit`.
     */
    private val manager: Interface = CRMManager.retrofit.create(Interface::class.java)

    /**
     * Retrofit service definition; the response body is converted to `Membership` by whatever
     * converter `CRMManager.retrofit` is built with.
     */
    interface Interface {
        @GET("v1/me/membership")
        fun api(): Call<Membership>
    }

    /**
     * Calls `outcome` exactly once per request: from `onFailure`, from the error branch (whose
     * try/catch always yields one Outcome), or from the success branch.
     */
    fun request(
        outcome: (Outcome) -> Unit
    ) {

        // Name of the calling function, reported along with API errors
        val methodName = Thread.currentThread().stackTrace[2].methodName
        // The method name above is read before enqueueing because the callbacks run later on
        // another stack, where index 2 would no longer be the caller.
        manager.api().enqueue(object : Callback<Membership> {
            override fun onFailure(call: Call<Membership>, t: Throwable) {
                // Reached when no HTTP response exists at all, so the status is logged as "-" and
                // the tokens fall back to empty strings when unset.
                SnapshotManager.logError(
                    apiName,
                    "${call.request().method} ${call.request().url}",
                    "null",
                    "-",
                    t.localizedMessage ?: t.toString(),
                    DataRepository.accessToken.value ?: "",
                    DataRepository.pushToken.value ?: "",
                )
                // Carries no status or error code; the message falls back to the throwable's
                // `toString` when it has no localized message.
                outcome(
                    Outcome.Failure(
                        "Error",
                        t.localizedMessage ?: t.toString()
                    )
                )
            }
            override fun onResponse(call: Call<Membership>, response: Response<Membership>) {

                // A 2xx response with an empty body also lands here, but then `errorBody` is null,
                // `error` becomes "", `JSONObject("")` throws, and the catch returns Unknown Error
                // with the 2xx code.
                if (! response.isSuccessful || response.body() == null) {
                    // `string()` consumes the body, so it is read once here and every
                    // `JSONObject(error)` below reparses this same string.
                    val error = response.errorBody()?.string() ?: ""
                    outcome(
                        try {
                            // `getString` throws when `error_message` is missing or the body is
                            // not a JSON object; the catch below turns that into Unknown Error.
                            val errorMessage = JSONObject(error).getString("error_message")
                            // `isNull` is true both when the key is absent and when it is JSON
                            // null, so either case yields an empty details array.
                            val errorDetails = if(JSONObject(error).isNull("error_details")) {
                                JSONArray()
                            } else {
                                JSONObject(error).getJSONArray("error_details")
                            }

                            // A missing error_code throws here, before the logging below, so the
                            // catch logs the response once.
                            val errorCode = JSONObject(error).getString("error_code")

                            // Logging is skipped only when the entire raw body text equals
                            // Canceled.
                            if(error != "Canceled") {
                                SnapshotManager.logError(
                                    apiName,
                                    "${response.raw().request.method} ${response.raw().request.url}",
                                    "null",
                                    response.code().toString(),
                                    error,
                                    DataRepository.accessToken.value ?: "",
                                    DataRepository.pushToken.value ?: "",
                                )
                            }

                            // Every parsed error is reported here with its top-level
                            // `error_message` before the code-specific mapping runs.
                            Snapshot.apiError(
                                response.code(),
                                null,
                                error,
                                errorMessage,
                                methodName,
                                apiName
                            )

                            // Used as an expression: the branch taken produces the Outcome handed
                            // to `outcome`. The three OTP codes show the same text but keep their
                            // own code for callers.
                            when (errorCode) {

                                "otpExpired" -> {
                                    Outcome.Failure(
                                        "Invalid OTP",
                                        "The OTP entered is incorrect.",
                                        response.code(),
                                        "otpExpired",
                                    )
                                }
                                "wrongUsernameOrPassword" -> {
                                    Outcome.Failure(
                                        "The phone number or password is invalid",
                                        "Please check and try again.",
                                        response.code(),
                                        "wrongUsernameOrPassword",
                                    )
                                }
                                "shopperExist" -> {
                                    // Every details entry must carry `error_field`; one without it
                                    // throws and the whole response becomes Unknown Error.
                                    if(errorDetails.length() > 0) {
                                        val errorFields = (0 until errorDetails.length()).map {
                                            JSONObject(errorDetails.get(it).toString()).getString("error_field")
                                        }
                                        // For example, details `[{error_field: email},
                                        // {error_field: mobile}]` give the combined message
                                        // regardless of their order.
                                        if (errorFields.containsAll(listOf("mobile", "email"))) {
                                            Outcome.Failure(
                                                "Phone Number and Email Already In Use",
                                                "Please use another number and email or try signing in instead.",
                                                response.code(),
                                                "shopperExist",
                                            )
                                        } else {
                                            // Otherwise only the first entry decides:
                                            // `[{error_field: mobile}]` gives the phone message,
                                            // and an unknown field such as username uses that
                                            // entry's own `error_message`.
                                            when (JSONObject(errorDetails.get(0).toString()).getString("error_field")) {
                                                "mobile" -> {
                                                    Outcome.Failure(
                                                        "Phone Number Already In Use.",
                                                        "Please use another number or try signing in instead.",
                                                        response.code(),
                                                        "shopperExist",
                                                    )
                                                }
                                                "email" -> {
                                                    Outcome.Failure(
                                                        "Email Already In Use",
                                                        "Please use another email or try signing in instead.",
                                                        response.code(),
                                                        "shopperExist",
                                                    )
                                                }
                                                else -> {
                                                    Outcome.Failure(
                                                        "Error encountered",
                                                        JSONObject(errorDetails.get(0).toString()).getString("error_message"),
                                                        response.code(),
                                                        "shopperExist",
                                                    )
                                                }
                                            }
                                        }
                                    } else {
                                        // With no details, the top-level `error_message` is shown
                                        // as-is.
                                        Outcome.Failure(
                                            "Error",
                                            errorMessage,
                                            response.code(),
                                            "shopperExist",
                                        )
                                    }
                                }
                                "mobileOtpNotMatched" -> {
                                    Outcome.Failure(
                                        "Invalid OTP",
                                        "The OTP entered is incorrect.",
                                        response.code(),
                                        "mobileOtpNotMatched",
                                        )
                                }
                                "mobileOtpExpired" -> {
                                    Outcome.Failure(
                                        "Invalid OTP",
                                        "The OTP entered is incorrect.",
                                        response.code(),
                                        "mobileOtpExpired",
                                        )
                                }
                                "paramValidationFailed" -> {
                                    // Only the first details entry is examined; any later entries
                                    // are ignored.
                                    if(errorDetails.length() > 0) {
                                        when (JSONObject(errorDetails.get(0).toString()).getString("error_field")) {
                                            "otp" -> {
                                                Outcome.Failure(
                                                    "Invalid OTP",
                                                    "The OTP entered is incorrect.",
                                                    response.code(),
                                                    "paramValidationFailed",
                                                    )
                                            }
                                            "refresh_token" -> {
                                                // Unlike the other branches, this one also passes
                                                // the offending field name as a fifth argument, here
                                                // always `refresh_token`.
                                                Outcome.Failure(
                                                    "Session expired",
                                                    JSONObject(errorDetails.get(0).toString()).getString("error_message"),
                                                    response.code(),
                                                    "paramValidationFailed",
                                                    JSONObject(errorDetails.get(0).toString()).getString("error_field"),
                                                )
                                            }
                                            else -> {
                                                Outcome.Failure(
                                                    "Error",
                                                    JSONObject(errorDetails.get(0).toString()).getString("error_message"),
                                                    response.code(),
                                                    "paramValidationFailed",
                                                )
                                            }
                                        }
                                    } else {
                                        Outcome.Failure(
                                            "Error",
                                            errorMessage,
                                            response.code(),
                                            "paramValidationFailed",
                                        )
                                    }
                                }

                                else -> {
                                    // Unrecognised codes are logged locally as well, then returned
                                    // with the server's own code so callers can still branch on
                                    // it.
                                    Throwable(errorMessage).logError("parseProdigiousError")
                                    Outcome.Failure(
                                        "Error",
                                        errorMessage,
                                        response.code(),
                                        JSONObject(error).getString("error_code"),
                                    )
                                }
                            }
                        } catch (e: Throwable) {
                            // Catches malformed or empty bodies and missing keys from any branch
                            // above, so a parse problem never escapes the callback.
                            e.logError("parseProdigiousError")
                            if(error != "Canceled") {
                                SnapshotManager.logError(
                                    apiName,
                                    "${response.raw().request.method} ${response.raw().request.url}",
                                    "null",
                                    response.code().toString(),
                                    error,
                                    DataRepository.accessToken.value ?: "",
                                    DataRepository.pushToken.value ?: "",
                                )
                            }
                            // Reported with the fixed message Unknown Error, since the body's own
                            // message could not be parsed.
                            Snapshot.apiError(
                                response.code(),
                                null,
                                error,
                                "Unknown Error",
                                methodName,
                                apiName
                            )
                            // No error code is set here, and the message is the exception's
                            // localized message, which may be null.
                            Outcome.Failure(
                                "Unknown Error",
                                e.localizedMessage,
                                response.code()
                            )
                        }
                    )
                }else{
                    // The `!!` holds because the check above routes any null body to the error
                    // branch.
                    CRMManager.apiData.membership = response.body()!!

                    // Saved after the assignment so the persisted data already contains the new
                    // membership.
                    CRMManager.saveData()

                    // Success carries no data; callers read the result from
                    // `CRMManager.apiData.membership`.
                    outcome(
                        Outcome.Success()
                    )
                }
            }
        })

    }

}
