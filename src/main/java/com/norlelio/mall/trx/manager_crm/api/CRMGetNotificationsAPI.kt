/*
 * Fetches notifications from the CRM endpoint for roughly the last three months and stores them in
 * CRMManager's shared data. request fills date_from in the shared params, turns params into JSON
 * with Moshi and then into a query map, and enqueues an asynchronous Retrofit GET. A successful
 * response with a body replaces CRMManager.apiData.notifications, saves it and reports Success.
 * Network failures and error responses are logged and become Outcome.Failure, with titles picked
 * from the server's error_code. Because params is one mutable object, every call overwrites its
 * date_from before serializing it.
 */
package com.norlelio.mall.trx.manager_crm.api

import com.norlelio.common72.Snapshot
import com.norlelio.common72.toString
import com.norlelio.mall.trx.manager_crm.CRMManager
import com.norlelio.mall.trx.manager_crm.Notification
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.services.DataRepository
import com.norlelio.mall.trx.tools.logError
import com.norlelio.mall.trx.tools.toQueryMap
import com.norlelio.snapshot.SnapshotManager
import com.squareup.moshi.JsonAdapter
import kotlinx.serialization.Serializable
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.QueryMap
import java.util.Calendar

object CRMGetNotificationsAPI {
    /**
     * Simple class name of this object, used as the tag in every log and snapshot call below.
     */
    private val apiName: String = this::class.java.simpleName

    /**
     * The Retrofit proxy is created once, on first access to this object, so CRMManager.retrofit
     * must be ready by then.
     */
    private val manager = CRMManager.retrofit.create(Interface::class.java)

    /**
     * Serializes Parameter to JSON, which request then turns into query parameters through
     * toQueryMap.
     */
    private val adapter: JsonAdapter<Parameter> = CRMManager.moshi.adapter(Parameter::class.java)

    @Serializable
    data class Parameter(
        var per_page: Int?,
        var date_from: String?,
    )

    /**
     * Expected body shape: the notification list sits under the "data" key.
     */
    data class Result(val data: List<Notification>)

    /**
     * Shared, mutable request parameters: per_page asks for up to 1,000 items, and request sets
     * date_from again on each call.
     */
    var params = Parameter(1_000, null)

    fun request(outcome: (Outcome) -> Unit) {
        // Index 2 skips getStackTrace and request itself, which leaves the caller; its name is
        // only used as a label in Snapshot.apiError.
        val method: String = Thread.currentThread().stackTrace[2].methodName // Get name of the calling method
        val calendar = Calendar.getInstance()
        // Calendar clamps the day when the earlier month is shorter, so May 31 minus three months
        // becomes the last day of February.
        calendar.add(Calendar.MONTH, -3)
        params.date_from = calendar.time.toString("yyyy-MM-dd")
        val data = adapter.toJson(params)
        val query = data.toQueryMap()

        // The call runs asynchronously, and outcome is only invoked later from one of the two
        // callbacks.
        manager.api(query).enqueue(object : Callback<Result> {
            override fun onFailure(call: Call<Result>, t: Throwable) {
                // localizedMessage can be null, so the throwable's toString is the fallback text.
                val localizedMessage = t.localizedMessage ?: t.toString()

                // No HTTP response exists here, so "-" stands in the status-code slot of the log.
                SnapshotManager.logError(
                    apiName,
                    call.request().method + " " + call.request().url.toString(),
                    params.toString(),
                    "-",
                    localizedMessage,
                    DataRepository.accessToken.value ?: "",
                    DataRepository.pushToken.value ?: "",
                )

                outcome(Outcome.Failure("Error", localizedMessage))
            }

            override fun onResponse(call: Call<Result>, response: Response<Result>) {
                when {
                    // `and` evaluates both sides, and success needs a 2xx code and a non-null
                    // body; a 2xx with an empty body falls to the error branch, where errorBody is
                    // null, error is "" and parsing fails into Unknown Error.
                    response.isSuccessful and (response.body() != null) -> {
                        CRMManager.apiData.notifications = response.body()?.data ?: emptyList()
                        // Data is saved before outcome is called, so a caller reacting to Success
                        // sees the persisted list.
                        CRMManager.saveData()

                        outcome(Outcome.Success())
                    }

                    else -> {
                        val code = response.code()
                        // The error body can be read only once, so it is kept as a string and
                        // re-parsed with JSONObject wherever it is needed.
                        val error = response.errorBody()?.string() ?: ""
                        val hMethod = response.raw().request.method
                        val hUrl = response.raw().request.url.toString()

                        outcome(
                            try {
                                // A missing error_message or a body that is not JSON throws here
                                // and goes straight to the catch block.
                                val errorMessage = JSONObject(error).getString("error_message")

                                // isNull is true both when error_details is absent and when it is
                                // JSON null, and either case yields an empty array.
                                val errorDetails = if (JSONObject(error).isNull("error_details")) JSONArray() else JSONObject(error).getJSONArray("error_details")

                                // A missing error_code throws here, before both logging calls
                                // below, so the catch block records this response once.
                                val errorCode = JSONObject(error).getString("error_code")

                                // The whole body text is compared, so only a body that is exactly
                                // "Canceled" skips this log.
                                if (error != "Canceled") {
                                    SnapshotManager.logError(
                                        apiName,
                                        hMethod + " " + hUrl,
                                        params.toString(),
                                        code.toString(),
                                        error,
                                        DataRepository.accessToken.value ?: "",
                                        DataRepository.pushToken.value ?: "",
                                    )
                                }

                                Snapshot.apiError(code, params, error, errorMessage, method, apiName)

                                // Known error codes map to fixed titles and messages; any other
                                // code falls through to the server's own error_message.
                                when (errorCode) {
                                    "otpExpired" -> Outcome.Failure("Invalid OTP", "The OTP entered is incorrect.", code, errorCode)

                                    "shopperExist" -> when {
                                        errorDetails.length() > 0 -> {
                                            // Collects the error_field of every detail, so details
                                            // for mobile and email give [mobile, email] and pick
                                            // the combined message.
                                            val keys = arrayListOf<String>()

                                            (0 until errorDetails.length()).forEach {
                                                val field = JSONObject(errorDetails.get(it).toString()).getString("error_field")
                                                keys.add(field)
                                            }

                                            when {
                                                keys.containsAll(listOf("mobile", "email"))
                                                -> Outcome.Failure(
                                                    "Phone Number and Email Already In Use",
                                                    "Please use another number and email or try signing in instead.",
                                                    code, errorCode,
                                                )

                                                else -> {
                                                    // When both fields are not present, only the first
                                                    // detail decides the message; for example, [email]
                                                    // gives the email-in-use text.
                                                    val field = JSONObject(errorDetails.get(0).toString()).getString("error_field")
                                                    when (field) {
                                                        "mobile" -> Outcome.Failure("Phone Number Already In Use.", "Please use another number or try signing in instead.", code, errorCode)

                                                        "email" -> Outcome.Failure("Email Already In Use", "Please use another email or try signing in instead.", code, errorCode)

                                                        else -> Outcome.Failure(
                                                            "Error encountered",
                                                            JSONObject(errorDetails.get(0).toString()).getString("error_message"), code, errorCode,
                                                        )
                                                    }
                                                }
                                            }
                                        } else -> Outcome.Failure("Error", errorMessage, code, errorCode)
                                    }

                                    "paramValidationFailed" -> when {
                                        errorDetails.length() > 0 -> {
                                            // Only the first detail is checked; for refresh_token
                                            // the field name is also passed into the Failure.
                                            val field = JSONObject(errorDetails.get(0).toString()).getString("error_field")
                                            when (field) {
                                                "otp" -> Outcome.Failure("Invalid OTP", "The OTP entered is incorrect.", code, errorCode)

                                                "refresh_token" -> Outcome.Failure(
                                                    "Session expired",
                                                    JSONObject(errorDetails.get(0).toString()).getString("error_message"), code, errorCode, field,
                                                )

                                                else -> Outcome.Failure(
                                                    "Error",
                                                    JSONObject(errorDetails.get(0).toString()).getString("error_message"), code, errorCode,
                                                )
                                            }
                                        } else -> Outcome.Failure("Error", errorMessage, code, errorCode)
                                    }

                                    "wrongUsernameOrPassword" -> Outcome.Failure("The phone number or password is invalid", "Please check and try again.", code, errorCode)

                                    "mobileOtpExpired" -> Outcome.Failure("Invalid OTP", "The OTP entered is incorrect.", code, errorCode)
                                    "mobileOtpNotMatched" -> Outcome.Failure("Invalid OTP", "The OTP entered is incorrect.", code, errorCode)

                                    else -> {
                                        // Unrecognized codes are logged as a Throwable so they
                                        // show up in error tracking, but the caller still gets the
                                        // server's message.
                                        Throwable(errorMessage).logError("parseProdigiousError")
                                        Outcome.Failure("Error", errorMessage, code, errorCode)
                                    }
                                }
                            } catch (t: Throwable) {
                                // Reached for an empty or non-JSON body, missing keys, or a detail
                                // without error_field or error_message.
                                t.logError("parseProdigiousError")

                                if (error != "Canceled") {
                                    SnapshotManager.logError(
                                        apiName,
                                        hMethod + " " + hUrl,
                                        params.toString(),
                                        code.toString(),
                                        error,
                                        DataRepository.accessToken.value ?: "",
                                        DataRepository.pushToken.value ?: "",
                                    )
                                }

                                Snapshot.apiError(code, params, error, "Unknown Error", method, apiName)

                                // No errorCode is passed here, since it may never have been
                                // parsed.
                                Outcome.Failure("Unknown Error", t.localizedMessage, code)
                            },
                        )
                    }
                }
            }
        })
    }

    interface Interface {
        /**
         * Relative path, resolved against the base URL configured on CRMManager.retrofit.
         */
        @GET("v1/me/notifications")
        fun api(@QueryMap params: Map<String, String>): Call<Result>
    }
}
