/*
 * Fetches the CRM catalogue list from the v1/catalogues endpoint and stores it in CRMManager's
 * shared data. request turns the shared params into a query map through the Moshi adapter, sends
 * the call asynchronously and answers later through the outcome callback. A successful reply
 * replaces CRMManager.apiData.catalogues and then calls CRMManager.saveData. An HTTP error body is
 * parsed as JSON, reported to SnapshotManager and Snapshot, and mapped by its error_code to an
 * Outcome.Failure with user-facing text. A transport failure is logged and reported as a plain
 * Failure.
 */
package com.norlelio.mall.trx.manager_crm.api

import com.norlelio.common72.Snapshot
import com.norlelio.mall.trx.manager_crm.CRMManager
import com.norlelio.mall.trx.manager_crm.Catalogue
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.services.DataRepository
import com.norlelio.mall.trx.tools.logError
import com.norlelio.mall.trx.tools.toQueryMap
import com.norlelio.snapshot.SnapshotManager
import kotlinx.serialization.Serializable
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.QueryMap

/**
 * A singleton, so the Retrofit service and the adapter below are built once, on first use of the
 * object, from CRMManager's shared retrofit and moshi instances.
 */
object CRMGetCataloguesAPI {
    /**
     * Tag passed as the API name to every error report below; for this object it is its simple
     * class name.
     */
    private val apiName = this::class.java.simpleName
    private val manager = CRMManager.retrofit.create(Interface::class.java)
    private val adapter = CRMManager.moshi.adapter(Parameter::class.java)
    interface Interface {
        // Each map entry becomes one query parameter on the GET request.
        @GET("v1/catalogues")
        fun api(@QueryMap params: Map<String, String>): Call<Result>
    }

    /**
     * per_page is serialized with the Moshi adapter above, not through kotlinx serialization, and
     * Moshi by default leaves a null field out of its JSON, so a null per_page is not in the JSON
     * handed to toQueryMap.
     */
    @Serializable
    data class Parameter(
        var per_page: Int?
    )

    /**
     * Shape of a successful body: the catalogues sit under a data array.
     */
    data class Result(
        val data: List<Catalogue>
    )


    /**
     * Shared, mutable request settings that a caller can change or replace before request. The
     * callbacks read params again when they run, so the logged value is whatever params holds at
     * response time, which need not be what was sent.
     */
    var params = Parameter(
        per_page = 1000
    )

    /**
     * Returns at once; outcome is called later from whichever Retrofit callback runs, and each
     * branch below ends in a single outcome call unless an earlier step throws.
     */
    fun request(outcome: (Outcome) -> Unit) {
        // Name of the calling method, reported with API errors
        val methodName = Thread.currentThread().stackTrace[2].methodName
        /**
         * Example: with the default params the adapter produces {"per_page":1000}, which
         * toQueryMap turns into the query map for this call.
         */
        manager.api(adapter.toJson(params).toQueryMap()).enqueue(
            object : Callback<Result> {
                override fun onResponse(call: Call<Result>, response: Response<Result>) {
                    if (response.isSuccessful) {
                        val result = response.body()
                        // A null body stores an empty list, so the previous catalogues are
                        // replaced rather than kept.
                        CRMManager.apiData.catalogues = result?.data?: emptyList()
                        // Runs after the assignment so it sees the new list; Success carries no
                        // data, so callers read the catalogues from CRMManager.apiData.
                        CRMManager.saveData()
                        outcome(Outcome.Success())
                    } else {
                        val responseCode = response.code()
                        // An OkHttp response body can be consumed only once, so it is read into a
                        // string here and reused; a missing error body becomes an empty string,
                        // which JSONObject rejects, sending control to the catch block.
                        val responseBody = response.errorBody()?.string() ?: ""
                        val requestMethod = response.raw().request.method
                        val requestURL = response.raw().request.url.toString()
                        // try is used as an expression: the Failure chosen by the when, or the one
                        // built in catch, becomes failure.
                        val failure = try {
                            val errorMessage =
                                JSONObject(responseBody).getString("error_message")
                            // isNull is true both for an explicit JSON null and for an absent key,
                            // so either case gives an empty array instead of an exception.
                            val errorDetails =
                                if (JSONObject(responseBody).isNull("error_details"))
                                    JSONArray()
                                else
                                    JSONObject(responseBody).getJSONArray("error_details")
                            // error_code is read before both reports below, so a body without it
                            // is reported once, by the catch block.
                            val errorCode = JSONObject(responseBody).getString("error_code")
                            // A body exactly equal to Canceled skips only the SnapshotManager log;
                            // Snapshot.apiError below still runs.
                            if (responseBody != "Canceled")
                                SnapshotManager.logError(
                                    apiName,
                                    "$requestMethod $requestURL",
                                    params.toString(),
                                    responseCode.toString(),
                                    responseBody,
                                    DataRepository.accessToken.value ?: "",
                                    DataRepository.pushToken.value ?: ""
                                )
                            Snapshot.apiError(
                                responseCode,
                                params,
                                responseBody,
                                errorMessage,
                                methodName,
                                apiName
                            )
                            // Codes not listed here fall to the else branch, which also logs the
                            // message.
                            when (errorCode) {
                                "wrongUsernameOrPassword" -> Outcome.Failure(
                                    "The phone number or password is invalid",
                                    "Please check and try again.",
                                    responseCode,
                                    errorCode
                                )

                                "shopperExist" -> {
                                    // Every detail's error_field is collected first. Example:
                                    // fields mobile and email give the combined message; fields
                                    // email and username do not contain both, so the first detail
                                    // decides and email yields Email Already In Use.
                                    if (errorDetails.length() > 0) {
                                        val details = mutableListOf<String>()
                                        repeat(errorDetails.length()) {
                                            val detail = errorDetails.get(it).toString()
                                            val errorField =
                                                JSONObject(detail).getString("error_field")
                                            details.add(element = errorField)
                                        }
                                        if (details.containsAll(listOf("mobile", "email"))) {
                                            Outcome.Failure(
                                                "Phone Number and Email Already In Use",
                                                "Please use another number and email or try signing in instead.",
                                                responseCode,
                                                errorCode
                                            )
                                        } else {
                                            // Only the first detail is used here, whatever later
                                            // details hold; an unknown field shows that detail's
                                            // own error_message.
                                            val detail = errorDetails.get(0).toString()
                                            val errorField =
                                                JSONObject(detail).getString("error_field")
                                            when (errorField) {
                                                "mobile" -> Outcome.Failure(
                                                    "Phone Number Already In Use.",
                                                    "Please use another number or try signing in instead.",
                                                    responseCode,
                                                    errorCode
                                                )

                                                "email" -> Outcome.Failure(
                                                    "Email Already In Use",
                                                    "Please use another email or try signing in instead.",
                                                    responseCode,
                                                    errorCode
                                                )

                                                else -> Outcome.Failure(
                                                    "Error encountered",
                                                    JSONObject(detail).getString("error_message"),
                                                    responseCode,
                                                    errorCode
                                                )
                                            }
                                        }
                                    } else {
                                        // With no details, the top-level error_message is shown.
                                        Outcome.Failure(
                                            "Error",
                                            errorMessage,
                                            responseCode,
                                            errorCode
                                        )
                                    }
                                }

                                "paramValidationFailed" -> {
                                    // Only the first detail is checked, so an otp error listed
                                    // second is shown with the generic Error title.
                                    if (errorDetails.length() > 0) {
                                        val detail = errorDetails.get(0).toString()
                                        val errorField = JSONObject(detail).getString("error_field")
                                        if (errorField == "otp")
                                            Outcome.Failure(
                                                "Invalid OTP",
                                                "The OTP entered is incorrect.",
                                                responseCode,
                                                errorCode
                                            )
                                        else if (errorField == "refresh_token") {
                                            // Only this branch passes errorField as a fifth
                                            // argument, so this Failure also carries
                                            // refresh_token.
                                            Outcome.Failure(
                                                "Session expired",
                                                JSONObject(detail).getString("error_message"),
                                                responseCode,
                                                errorCode,
                                                errorField
                                            )
                                        } else Outcome.Failure(
                                            "Error",
                                            JSONObject(detail).getString("error_message"),
                                            responseCode,
                                            errorCode
                                        )
                                    } else Outcome.Failure(
                                        "Error",
                                        errorMessage,
                                        responseCode,
                                        errorCode
                                    )
                                }

                                "otpExpired" -> Outcome.Failure(
                                    "Invalid OTP",
                                    "The OTP entered is incorrect.",
                                    responseCode,
                                    errorCode
                                )

                                "mobileOtpExpired" -> Outcome.Failure(
                                    "Invalid OTP",
                                    "The OTP entered is incorrect.",
                                    responseCode,
                                    errorCode
                                )

                                "mobileOtpNotMatched" -> Outcome.Failure(
                                    "Invalid OTP",
                                    "The OTP entered is incorrect.",
                                    responseCode,
                                    errorCode
                                )

                                else -> {
                                    // Unmapped codes are logged under parseProdigiousError, the
                                    // same tag the catch block uses, before the generic Failure is
                                    // built.
                                    Throwable(errorMessage).logError("parseProdigiousError")
                                    Outcome.Failure(
                                        "Error",
                                        errorMessage,
                                        responseCode,
                                        errorCode
                                    )
                                }
                            }
                        } catch (e: Throwable) {
                            // Reached, for example, when the body is not JSON, error_message or
                            // error_code is missing, or a detail lacks a field read above; the raw
                            // body is still reported, with Unknown Error as its message.
                            e.logError("parseProdigiousError")
                            if (responseBody != "Canceled")
                                SnapshotManager.logError(
                                    apiName,
                                    "$requestMethod $requestURL",
                                    params.toString(),
                                    responseCode.toString(),
                                    responseBody,
                                    DataRepository.accessToken.value ?: "",
                                    DataRepository.pushToken.value ?: ""
                                )
                            Snapshot.apiError(
                                responseCode,
                                params,
                                responseBody,
                                "Unknown Error",
                                methodName,
                                apiName
                            )
                            // No error code is known on this path, so the Failure carries only the
                            // status code.
                            Outcome.Failure(
                                "Unknown Error",
                                e.localizedMessage,
                                responseCode,
                            )
                        }
                        // Called after both the mapped and the catch path, so the caller gets one
                        // result for the HTTP error either way.
                        outcome(failure)
                    }
                }

                // Called when no HTTP response arrives, such as on a network error or a cancelled
                // call; with no status code, a dash is logged in its place, and no Canceled check
                // is made here.
                override fun onFailure(call: Call<Result>, t: Throwable) {
                    val requestMethod = call.request().method
                    val requestUrl = call.request().url.toString()
                    // localizedMessage can be null, so toString supplies at least the exception's
                    // class name.
                    val errorMessage = t.localizedMessage ?: t.toString()
                    SnapshotManager.logError(
                        apiName,
                        "$requestMethod $requestUrl",
                        params.toString(),
                        "-",
                        errorMessage,
                        DataRepository.accessToken.value ?: "",
                        DataRepository.pushToken.value ?: ""
                    )
                    // This Failure is built without a status code or error code, unlike the ones
                    // from HTTP error responses.
                    outcome(Outcome.Failure("Error", errorMessage))
                }
            }
        )
    }
}
