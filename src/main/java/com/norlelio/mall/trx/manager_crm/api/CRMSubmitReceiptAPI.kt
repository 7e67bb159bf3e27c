/*
 * Submits a receipt image URL, with an optional store id, payment id and original submission id,
 * to the `v1/me/receipts` endpoint through Retrofit, and reports the result through an `Outcome`
 * callback. `request` fills the shared `params` holder, copies it, and enqueues the copy. A
 * success is reported without reading the response body. Transport failures and error responses
 * are logged to `SnapshotManager`, and error responses also go to `Snapshot.apiError`. An error
 * body is parsed as JSON and its `error_code` is mapped to a titled `Outcome.Failure`; if parsing
 * throws, the result is an "Unknown Error" failure.
 */
package com.norlelio.mall.trx.manager_crm.api

import com.norlelio.common72.Snapshot
import com.norlelio.mall.trx.manager_crm.CRMManager
import com.norlelio.mall.trx.manager_crm.Store
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.services.DataRepository
import com.norlelio.mall.trx.tools.logError
import com.norlelio.snapshot.SnapshotManager
import com.squareup.moshi.Json
import java.util.Date
import kotlinx.serialization.Serializable
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

object CRMSubmitReceiptAPI {
    /**
     * The object's simple class name, used as the API label in every log call below.
     */
    private val apiName = this.javaClass.simpleName
    /**
     * Built once, when the object is first used, from the shared `CRMManager.retrofit` instance.
     */
    private val manager = CRMManager.retrofit.create(Interface::class.java)
    /**
     * Mutable holder shared by all calls; `request` overwrites all four fields before taking a
     * copy.
     */
    val params = Parameter(null, "", null, null)

    /**
     * Declared as the response type, but `onResponse` only checks `isSuccessful` and never passes
     * these values to the caller.
     */
    data class Result(
        @Json(name = "submission_status") val status: String,
        @Json(name = "submission_date") val date: Date?,
        @Json(name = "receipt_image_url") val imageUrl: String
    )

    interface Interface {
        @POST("v1/me/receipts")
        fun api(@Body params: Parameter): Call<Result>
    }

    /**
     * A data class, so `copy()` in `request` gives each call its own snapshot of the four values.
     */
    @Serializable
    data class Parameter(
        var receipt_image_url: String?,
        var original_receipt_submission_id: String,
        var store_id: String?,
        var payment_id: String?
    )

    /**
     * The callback runs once per call, from exactly one of `onFailure`, the success branch, or the
     * error branch.
     */
    fun request(imageUrl: String, selectedShop: Store?, selectedPaymentModeId: String?, originalReceiptSubmissionId: String? = null, outcome: (Outcome) -> Unit) {
        // Name of the calling method, reported with API errors
        val functionName = Thread.currentThread().stackTrace[2].methodName

        /* Request */

        params.receipt_image_url = imageUrl
        /**
         * original_receipt_submission_id is set on every call; a null argument sends an empty
         * value.
         */
        params.original_receipt_submission_id = originalReceiptSubmissionId ?: ""
        /**
         * Stays null when no shop is selected.
         */
        params.store_id = selectedShop?.id
        params.payment_id = selectedPaymentModeId

        /**
         * This local copy shadows the object field, so a later call that refills `this.params`
         * changes neither the body being sent nor the params logged in the callbacks.
         */
        val params = this.params.copy()
        manager.api(params).enqueue(object : Callback<Result> {
            override fun onFailure(call: Call<Result>, t: Throwable) {
                // Falls back to the throwable's `toString` when it has no message.
                val message = t.localizedMessage ?: t.toString()
                SnapshotManager.logError(
                    apiName,
                    "${call.request().method} ${call.request().url}",
                    params.toString(),
                    "-",
                    message,
                    DataRepository.accessToken.value ?: "",
                    DataRepository.pushToken.value ?: ""
                )
                // Transport failures carry no HTTP code or error code.
                outcome(Outcome.Failure("Error", message))
            }

            override fun onResponse(call: Call<Result>, response: Response<Result>) {
                // Any 2xx status counts as success.
                if (response.isSuccessful) {
                    outcome(Outcome.Success())
                } else {
                    // The error body can only be read once
                    val errorBody = response.errorBody()?.string() ?: ""
                    // The try is an expression: the last expression of whichever branch runs
                    // becomes `failure`.
                    val failure = try {
                        // Throws if the body is not a JSON object or lacks `error_message`. For
                        // example, an empty body makes `JSONObject("")` throw, which ends in
                        // "Unknown Error".
                        val errorMsg = JSONObject(errorBody).getString("error_message")
                        // `isNull` is true both for an absent key and for a JSON null, and either
                        // case gives an empty array.
                        val errorDetails = if (JSONObject(errorBody).isNull("error_details")) JSONArray()
                            else JSONObject(errorBody).getJSONArray("error_details")

                        // getString throws if error_code is absent. In that case the catch block
                        // logs the error, once.
                        val errorCode = JSONObject(errorBody).getString("error_code")

                        // A body of exactly "Canceled" is not logged here.
                        if (errorBody != "Canceled") {
                            SnapshotManager.logError(
                                apiName,
                                "${response.raw().request.method} ${response.raw().request.url}",
                                params.toString(),
                                response.code().toString(),
                                errorBody,
                                DataRepository.accessToken.value ?: "",
                                DataRepository.pushToken.value ?: ""
                            )
                        }

                        // Receives the copied params, so it records the values that were actually
                        // sent.
                        Snapshot.apiError(response.code(), params, errorBody, errorMsg, functionName, apiName)
                        when (errorCode) {
                            "shopperExist" -> {
                                // Collects every entry's `error_field`. Details `[email, mobile]`
                                // give the combined message; `[email, name]` fall through to the
                                // first entry, giving "Email Already In Use".
                                if (errorDetails.length() > 0) {
                                    val paramsArr = ArrayList<String>()
                                    for (i in 0..(errorDetails.length() - 1)) {
                                        // An entry without `error_field` throws and lands in the
                                        // catch block.
                                        paramsArr.add(JSONObject(errorDetails.get(i).toString()).getString("error_field"))
                                    }
                                    if (paramsArr.containsAll(listOf("mobile", "email"))) {
                                        Outcome.Failure("Phone Number and Email Already In Use", "Please use another number and email or try signing in instead.", response.code(), errorCode)
                                    } else {
                                        val field = JSONObject(errorDetails.get(0).toString()).getString("error_field")
                                        if (field == "mobile") {
                                            Outcome.Failure("Phone Number Already In Use.", "Please use another number or try signing in instead.", response.code(), errorCode)
                                        } else if (field == "email") {
                                            Outcome.Failure("Email Already In Use", "Please use another email or try signing in instead.", response.code(), errorCode)
                                        } else {
                                            // For any other first field, the entry's own
                                            // `error_message` becomes the body text.
                                            Outcome.Failure("Error encountered", JSONObject(errorDetails.get(0).toString()).getString("error_message"), response.code(), errorCode)
                                        }
                                    }
                                } else {
                                    Outcome.Failure("Error", errorMsg, response.code(), errorCode)
                                }
                            }
                            "paramValidationFailed" -> {
                                // Only the first detail entry is examined for this code.
                                if (errorDetails.length() > 0) {
                                    val field = JSONObject(errorDetails.get(0).toString()).getString("error_field")
                                    if (field == "otp") {
                                        Outcome.Failure("Invalid OTP", "The OTP entered is incorrect.", response.code(), errorCode)
                                    } else if (field == "refresh_token") {
                                        // Only this failure passes the field name as a fifth
                                        // argument.
                                        Outcome.Failure("Session expired", JSONObject(errorDetails.get(0).toString()).getString("error_message"), response.code(), errorCode, field)
                                    } else {
                                        Outcome.Failure("Error", JSONObject(errorDetails.get(0).toString()).getString("error_message"), response.code(), errorCode)
                                    }
                                } else {
                                    Outcome.Failure("Error", errorMsg, response.code(), errorCode)
                                }
                            }
                            "otpExpired" -> {
                                // The three OTP-related codes all produce the same failure.
                                Outcome.Failure("Invalid OTP", "The OTP entered is incorrect.", response.code(), errorCode)
                            }
                            "mobileOtpExpired" -> {
                                Outcome.Failure("Invalid OTP", "The OTP entered is incorrect.", response.code(), errorCode)
                            }
                            "mobileOtpNotMatched" -> {
                                Outcome.Failure("Invalid OTP", "The OTP entered is incorrect.", response.code(), errorCode)
                            }
                            "wrongUsernameOrPassword" -> {
                                Outcome.Failure("The phone number or password is invalid", "Please check and try again.", response.code(), errorCode)
                            }
                            else -> {
                                // Unrecognised codes are logged with the server's message before
                                // being reported as-is.
                                Throwable(errorMsg).logError("parseProdigiousError")
                                Outcome.Failure("Error", errorMsg, response.code(), errorCode)
                            }
                        }
                    } catch (e: Throwable) {
                        // Reached for malformed JSON, a missing key, or a detail entry without the
                        // expected fields.
                        e.logError("parseProdigiousError")
                        if (errorBody != "Canceled") {
                            SnapshotManager.logError(
                                apiName,
                                "${response.raw().request.method} ${response.raw().request.url}",
                                params.toString(),
                                response.code().toString(),
                                errorBody,
                                DataRepository.accessToken.value ?: "",
                                DataRepository.pushToken.value ?: ""
                            )
                        }

                        // Records "Unknown Error" in place of the server message.
                        Snapshot.apiError(response.code(), params, errorBody, "Unknown Error", functionName, apiName)
                        // No error code is attached, and `localizedMessage` may be null.
                        Outcome.Failure("Unknown Error", e.localizedMessage, response.code())
                    }
                    // Both the try and the catch paths end here, so an error response triggers
                    // exactly one callback.
                    outcome(failure)
                }
            }
        })
    }
}
