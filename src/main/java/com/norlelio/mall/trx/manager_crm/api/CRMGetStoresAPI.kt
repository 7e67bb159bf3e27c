/*
 * Fetches the store list from the CRM service, stores it in CRMManager's shared data and reports
 * the result through an Outcome callback. request serializes the shared params object with Moshi,
 * turns that JSON into a query map and enqueues a Retrofit GET. On success the stores are saved;
 * otherwise the error body's JSON is mapped to a user-facing Failure, and both network and HTTP
 * failures are logged to SnapshotManager with the current access and push tokens. params is
 * object-level state read at request time and again when logging, so changing it affects both the
 * query and the log text.
 */
package com.norlelio.mall.trx.manager_crm.api

import com.norlelio.common72.Snapshot
import com.norlelio.mall.trx.manager_crm.CRMManager
import com.norlelio.mall.trx.manager_crm.Store
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.services.DataRepository
import com.norlelio.mall.trx.tools.logError
import com.norlelio.mall.trx.tools.toQueryMap
import com.norlelio.snapshot.SnapshotManager
import com.squareup.moshi.Json
import kotlinx.serialization.Serializable
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.QueryMap

object CRMGetStoresAPI {


    /**
     * Tag passed to every logging and Snapshot call so the entries can be traced to this API.
     */
    val apiName = this::class.java.simpleName

    /**
     * Built once, on first access to the object, from CRMManager's shared Retrofit instance.
     */
    private val manager = CRMManager.retrofit.create(Interface::class.java)

    private val adapter = CRMManager.moshi.adapter(Parameter::class.java)

    /**
     * Defaults to 1000 stores per page. The callbacks read this field when they run, not when the
     * request was sent, so a change in between shows up in the logs.
     */
    var params = Parameter(per_page = 1000)

    fun request(outcome: (Outcome) -> Unit) {

        // Captured before enqueueing because the callbacks run later on another stack. Index 2
        // skips getStackTrace and request itself, normally leaving request's caller.
        val methodName = Thread.currentThread().stackTrace[2].methodName

        val callback = object : Callback<Result> {

            override fun onFailure(call: Call<Result>, t: Throwable) {

                SnapshotManager.logError(
                    apiName,
                    "${call.request().method} ${call.request().url}",
                    "$params",
                    "-",
                    t.localizedMessage ?: "",
                    DataRepository.accessToken.value ?: "",
                    DataRepository.pushToken.value ?: ""
                )

                // The throwable's message may be null, in which case the Failure carries no
                // detail.
                outcome.invoke(Outcome.Failure("Error", t.localizedMessage))
            }


            override fun onResponse(call: Call<Result>, response: Response<Result>) {

                // A 2xx response with a null body takes the else branch, where errorBody is
                // normally null. response_body is then "", JSONObject("") throws, and the catch
                // returns "Unknown Error".
                if (response.isSuccessful && response.body() != null) {
                    // Replaces the whole cached list rather than merging; a missing data field
                    // yields an empty list.
                    CRMManager.apiData.stores = response.body()?.data ?: listOf()
                    // Runs after the assignment so the persisted copy includes the new stores.
                    CRMManager.saveData()

                    outcome.invoke(Outcome.Success())

                } else {

                    val status_code = response.code()

                    // The error body can be read only once, so it is kept and reused for parsing
                    // and logging.
                    val response_body = response.errorBody()?.string() ?: ""

                    // The try is an expression: each when branch yields the Failure, and the catch
                    // yields the fallback, which is passed to outcome below.
                    val err = try {

                        // getString throws if the key is absent, sending a body without
                        // error_message to the catch.
                        val error_message = JSONObject(response_body).getString("error_message")
                        // isNull is also true for a missing key, so an absent or null
                        // error_details becomes an empty array.
                        val error_details = if (JSONObject(response_body).isNull("error_details")) JSONArray()
                        else JSONObject(response_body).getJSONArray("error_details")

                        // error_code is read before both logging calls, so a missing code is
                        // logged once, by the catch.
                        val error_code = JSONObject(response_body).getString("error_code")

                        if (response_body != "Canceled") {
                            SnapshotManager.logError(
                                apiName,
                                "${response.raw().request.method} ${response.raw().request.url}",
                                "$params",
                                "$status_code",
                                response_body,
                                DataRepository.accessToken.value ?: "",
                                DataRepository.pushToken.value ?: ""
                            )
                        }

                        // Unlike the SnapshotManager call above, this is reported even for a
                        // "Canceled" body.
                        Snapshot.apiError(
                            status_code,
                            params,
                            response_body,
                            error_message,
                            methodName,
                            apiName
                        )

                        when (error_code) {

                            "wrongUsernameOrPassword" -> Outcome.Failure("The phone number or password is invalid", "Please check and try again.", status_code, error_code)

                            "paramValidationFailed" -> {

                                // Only the first detail entry is examined for this code.
                                if (error_details.length() > 0) {

                                    val errorInfo = JSONObject(error_details.get(0).toString())
                                    val error_field = errorInfo.getString("error_field")

                                    if (error_field == "otp") {
                                        Outcome.Failure("Invalid OTP", "The OTP entered is incorrect.", status_code, error_code)
                                    } else if (error_field == "refresh_token") {
                                        // The refresh_token case is the only one that also passes
                                        // the field name to the Failure.
                                        Outcome.Failure("Session expired", errorInfo.getString("error_message"), status_code, error_code, error_field)
                                    } else {
                                        Outcome.Failure("Error", errorInfo.getString("error_message"), status_code, error_code)
                                    }

                                } else {
                                    Outcome.Failure("Error", error_message, status_code, error_code)
                                }
                            }

                            "mobileOtpExpired" -> Outcome.Failure("Invalid OTP", "The OTP entered is incorrect.", status_code, error_code)

                            "mobileOtpNotMatched" -> Outcome.Failure("Invalid OTP", "The OTP entered is incorrect.", status_code, error_code)

                            "otpExpired" -> {
                                Outcome.Failure("Invalid OTP", "The OTP entered is incorrect.", status_code, error_code)
                            }

                            "shopperExist" -> {

                                // An exception here, such as a detail without error_field, occurs
                                // after the logging above. That response is then logged again by
                                // the catch.
                                if (error_details.length() > 0) {
                                    val arr = ArrayList<String>()
                                    for (i in 0 until error_details.length()) {
                                        val errorInfo = JSONObject(error_details.get(i).toString())
                                        val error_field = errorInfo.getString("error_field")
                                        arr.add(error_field)
                                    }
                                    // Example: fields ["email", "mobile"] give the combined
                                    // message, ["email"] gives the email message, and ["name",
                                    // "mobile"] fall to index 0 ("name") and give the generic one.
                                    if (arr.containsAll(listOf("mobile", "email"))) {
                                        Outcome.Failure("Phone Number and Email Already In Use", "Please use another number and email or try signing in instead.", status_code, error_code)
                                    } else {
                                        val errorInfo = JSONObject(error_details.get(0).toString())
                                        val error_field = errorInfo.getString("error_field")

                                        if (error_field == "mobile") {
                                            Outcome.Failure("Phone Number Already In Use.", "Please use another number or try signing in instead.", status_code, error_code)
                                        } else if (error_field == "email") {
                                            Outcome.Failure("Email Already In Use", "Please use another email or try signing in instead.", status_code, error_code)
                                        } else {
                                            Outcome.Failure("Error encountered", errorInfo.getString("error_message"), status_code, error_code)
                                        }
                                    }
                                } else {
                                    Outcome.Failure("Error", error_message, status_code, error_code)
                                }
                            }

                            else -> {
                                // Codes not matched above are also recorded as an error under this
                                // tag before the generic Failure.
                                Throwable(error_message).logError("parseProdigiousError")
                                Outcome.Failure("Error", error_message, status_code, error_code)
                            }
                        }
                    } catch (e: Throwable) {
                        e.logError("parseProdigiousError")

                        if (response_body != "Canceled") {
                            SnapshotManager.logError(
                                apiName,
                                "${response.raw().request.method} ${response.raw().request.url}",
                                "$params",
                                "$status_code",
                                response_body,
                                DataRepository.accessToken.value ?: "",
                                DataRepository.pushToken.value ?: ""
                            )
                        }

                        Snapshot.apiError(
                            status_code,
                            params,
                            response_body,
                            "Unknown Error",
                            methodName,
                            apiName
                        )

                        // No error code is attached because parsing did not produce one.
                        Outcome.Failure("Unknown Error", e.localizedMessage, status_code)
                    }

                    outcome.invoke(err)
                }
            }
        }

        // Moshi writes the property names as JSON keys, so per_page becomes the query key.
        val param = adapter.toJson(params)

        // Asynchronous: request returns immediately, and outcome is invoked once, from one of the
        // callbacks.
        manager.api(param.toQueryMap()).enqueue(callback)
    }

    /**
     * Only data is read by onResponse; current_page is mapped but not used here.
     */
    data class Result(
        val data: List<Store>,
        @Json(name = "current_page") val currentPage: Int
    )

    interface Interface {
        /**
         * Resolved against the base URL of CRMManager.retrofit.
         */
        @GET("stores/list")
        fun api(@QueryMap params: Map<String, String>): Call<Result>
    }

    /**
     * Mutable so callers can change the page size on the shared params before calling request.
     */
    @Serializable
    data class Parameter(var per_page: Int?)
}
