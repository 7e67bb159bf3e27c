/*
 * Fetches the signed-in shopper's receipts from the CRM service for roughly the last three months
 * and reports the result through an Outcome callback. Each request() call writes the start date
 * into the shared params, serializes params with Moshi into query parameters and enqueues a
 * Retrofit call. On success the receipts replace CRMManager.apiData.receipts and are saved. On
 * failure the error body is parsed into a user-facing Outcome.Failure, and the failure is also
 * sent to the error snapshot loggers.
 */
package com.norlelio.mall.trx.manager_crm.api

import com.norlelio.common72.Snapshot
import com.norlelio.common72.toString
import com.norlelio.mall.trx.manager_crm.CRMManager
import com.norlelio.mall.trx.manager_crm.Receipt
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.services.DataRepository
import com.norlelio.mall.trx.tools.logError
import com.norlelio.mall.trx.tools.toQueryMap
import com.norlelio.snapshot.SnapshotManager
import com.squareup.moshi.Json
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

object CRMGetReceiptsAPI {
    internal val apiName = javaClass.simpleName
    /**
     * Built lazily with the object, so CRMManager.retrofit must be ready before this object is
     * first touched.
     */
    private val manager: Interface = CRMManager.retrofit.create(Interface::class.java)
    private val adapter: JsonAdapter<Parameter> = CRMManager.moshi.adapter(Parameter::class.java)
    /**
     * This single mutable instance is shared by every call, so request() overwrites
     * submission_date_from each time while per_page stays 1000 unless a caller changes it.
     */
    var params = Parameter(1000, null)

    interface Interface {
        @GET("v1/me/receipts")
        fun api(@QueryMap params: Map<String, String>): Call<Result>
    }

    @Serializable
    data class Parameter(
        var per_page: Int?,
        var submission_date_from: String?,
    )

    fun request(outcome: (Outcome) -> Unit) {
        // name of the method that called request()
        val methodName = Thread.currentThread().stackTrace[2].methodName

        /**
         * Calendar clamps the day, so on the 31st of a month the start date falls on the last day
         * of the month three back, such as February 28 or 29.
         */
        val calendar = Calendar.getInstance().apply {
            add(Calendar.MONTH, -3)
        }.time
        params.submission_date_from = calendar.toString("yyyy-MM-dd")

        val apiCall = object : Callback<Result> {
            override fun onResponse(call: Call<Result>, response: Response<Result>) {
                if (response.isSuccessful) {
                    val result = response.body()
                    // A successful response with no body stores an empty list, so earlier receipts
                    // are cleared rather than kept.
                    CRMManager.apiData.receipts = result?.data ?: emptyList()
                    // Saving happens before the callback fires, so the caller sees Success only
                    // after the stored receipts are updated.
                    CRMManager.saveData()

                    outcome(Outcome.Success())
                } else {
                    // When there is no error body this is empty, JSONObject("") then throws, and
                    // the catch path below produces the Unknown Error outcome.
                    val errorBody = response.errorBody()?.string() ?: ""
                    val errorMethod = response.raw().request.method
                    val errorPath = response.raw().request.url.toString()
                    val errorCode = response.code()

                    // Turns the server's JSON error into an Outcome.Failure. Any exception during
                    // parsing, including a missing error_message or error_code, goes to the catch
                    // block instead.
                    fun parseProdigiousError(): Outcome.Failure {
                        return try {
                            val json = JSONObject(errorBody)

                            val errorMessage = json.getString("error_message")
                            // org.json's isNull is true for a missing key as well as an explicit
                            // null, so an empty array stands in for both.
                            val errorDetails = if (json.isNull("error_details")) JSONArray() else json.getJSONArray("error_details")
                            // A missing error_code throws before either error report is sent, so
                            // the catch path reports the failure once.
                            val errorCodeString = json.getString("error_code")

                            // A body of exactly "Canceled" is not sent to SnapshotManager, but
                            // Snapshot.apiError below still records it.
                            if (errorBody != "Canceled") {
                                SnapshotManager.logError(
                                    apiName,
                                    "$errorMethod ${errorPath}",
                                    params.toString(),
                                    errorCode.toString(),
                                    errorBody,
                                    DataRepository.accessToken.value ?: "",
                                    DataRepository.pushToken.value ?: ""
                                )
                            }

                            Snapshot.apiError(errorCode, params, errorBody, errorMessage, methodName, apiName)

                            errorCodeString.let {
                                when (it) {
                                    "paramValidationFailed" -> {
                                        if(errorDetails.length() > 0) {
                                            // Only the first entry of error_details decides the
                                            // message. An entry without error_field throws and
                                            // falls through to the catch block.
                                            when (val errorField = JSONObject(errorDetails.get(0).toString()).getString("error_field")) {
                                                "otp" -> Outcome.Failure("Invalid OTP", "The OTP entered is incorrect.", errorCode, it)
                                                "refresh_token" -> Outcome.Failure("Session expired", JSONObject(errorDetails.get(0).toString()).getString("error_message"), errorCode, it, errorField)
                                                else -> Outcome.Failure("Error", JSONObject(errorDetails.get(0).toString()).getString("error_message"), errorCode, it)
                                            }
                                        } else
                                            Outcome.Failure("Error", errorMessage, errorCode, it)
                                    }
                                    "shopperExist" -> { //field can be: mobile/email or any values
                                        if(errorDetails.length() > 0) {
                                            // Filled inside containsMobileAndEmail, so it holds
                                            // every error_field only after that function runs.
                                            val fieldList = ArrayList<String>()

                                            fun containsMobileAndEmail(): Boolean {
                                                for (i in 0 until errorDetails.length()) {
                                                    fieldList.add(JSONObject(errorDetails.get(i).toString()).getString("error_field"))
                                                }

                                                // True only when both fields appear among the
                                                // details in any order. For example, details for
                                                // email and mobile give the combined message, while
                                                // mobile alone falls to the single-field branch.
                                                return fieldList.containsAll(listOf("mobile", "email"))
                                            }

                                            if(containsMobileAndEmail()) {
                                                Outcome.Failure("Phone Number and Email Already In Use", "Please use another number and email or try signing in instead.", errorCode, it)
                                            } else {
                                                // This re-reads the first detail even though
                                                // fieldList already holds every field, so with
                                                // details for mobile and name the message is about
                                                // mobile only.
                                                when (val errorField = JSONObject(errorDetails.get(0).toString()).getString("error_field")) {
                                                    "mobile" -> Outcome.Failure("Phone Number Already In Use.", "Please use another number or try signing in instead.", errorCode, it)
                                                    "email" -> Outcome.Failure("Email Already In Use", "Please use another email or try signing in instead.", errorCode, it)
                                                    else -> Outcome.Failure("Error encountered", JSONObject(errorDetails.get(0).toString()).getString("error_message"), errorCode, it)
                                                }
                                            }
                                        } else
                                            Outcome.Failure("Error", errorMessage, errorCode, it)
                                    }
                                    "mobileOtpExpired" -> Outcome.Failure("Invalid OTP", "The OTP entered is incorrect.", errorCode, it)
                                    "otpExpired" -> Outcome.Failure("Invalid OTP", "The OTP entered is incorrect.", errorCode, it)
                                    "wrongUsernameOrPassword" -> Outcome.Failure("The phone number or password is invalid", "Please check and try again.", errorCode, it)
                                    "mobileOtpNotMatched" -> Outcome.Failure("Invalid OTP", "The OTP entered is incorrect.", errorCode, it)
                                    else -> {
                                        // Unmapped error codes are logged as a Throwable so they
                                        // show up alongside the parse failures, but the server's
                                        // own message is still shown.
                                        Throwable(errorMessage).logError("parseProdigiousError")
                                        Outcome.Failure("Error", errorMessage, errorCode, it)
                                    }
                                }
                            }
                        } catch (ex: Throwable) {
                            // The catch path repeats the snapshot logging because the try block
                            // may have thrown before it logged anything.
                            ex.logError("parseProdigiousError")

                            if (errorBody != "Canceled")
                                SnapshotManager.logError(
                                    apiName,
                                    "$errorMethod ${errorPath}",
                                    params.toString(),
                                    errorCode.toString(),
                                    errorBody,
                                    DataRepository.accessToken.value ?: "",
                                    DataRepository.pushToken.value ?: ""
                                )

                            Snapshot.apiError(errorCode, params, errorBody, "Unknown Error", methodName, apiName)
                            // The error code string is left out here because the failure may have
                            // happened before it was read.
                            return Outcome.Failure("Unknown Error", ex.localizedMessage, errorCode)
                        }
                    }

                    outcome(parseProdigiousError())
                }
            }

            // Called for transport failures or cancellation where no HTTP response exists, so
            // there is no status code and "-" is logged in its place.
            override fun onFailure(call: Call<Result>, t: Throwable) {
                // localizedMessage can be null for some throwables, so toString() is used as a
                // fallback, giving at least the class name.
                val localizedMessage = t.localizedMessage ?: t.toString()

                SnapshotManager.logError(
                    apiName,
                    "${call.request().method} ${call.request().url}",
                    params.toString(),
                    "-",
                    localizedMessage,
                    DataRepository.accessToken.value ?: "",
                    DataRepository.pushToken.value ?: ""
                )

                // No error code is passed, so callers cannot tell this case from a server error by
                // code alone.
                outcome(Outcome.Failure("Error", localizedMessage))
            }
        }

        /**
         * Moshi leaves out null fields by default, so an unset per_page would not appear in the
         * query map at all.
         */
        val json = adapter.toJson(params)
        manager.api(json.toQueryMap()).enqueue(apiCall)
    }

    /**
     * Only data and current_page are read from the response, and any other fields in it are
     * ignored.
     */
    data class Result(
        val data: List<Receipt>,
        @Json(name = "current_page") val currentPage: Int
    )
}
