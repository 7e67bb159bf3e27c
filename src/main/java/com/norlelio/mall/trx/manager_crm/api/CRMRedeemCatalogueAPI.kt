/*
 * Redeems a CRM catalogue item by posting its id to the redemptions endpoint and reports the
 * result through an Outcome callback. request stores the id in the shared params object, copies
 * it, and queues the Retrofit call. On success it starts a coupon wallet refresh, which chains a
 * voucher wallet refresh, and then reports success. On an HTTP error the body is read once,
 * reported to two loggers and turned into a user-facing Failure by its error_code. Transport
 * errors are reported and turned into a generic Failure.
 */
package com.norlelio.mall.trx.manager_crm.api

import com.norlelio.common72.Snapshot
import com.norlelio.mall.trx.manager_crm.CRMManager
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.services.DataRepository
import com.norlelio.mall.trx.tools.logError
import com.norlelio.snapshot.SnapshotManager
import com.squareup.moshi.Json
import kotlinx.serialization.Serializable
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

object CRMRedeemCatalogueAPI {

    /**
     * The simple class name, used as the tag in every error report below.
     */
    private val apiName = this.javaClass.simpleName
    /**
     * The Retrofit service is built once, when the object is first used, from the client that
     * CRMManager provides.
     */
    private val manager = CRMManager.retrofit.create(Interface::class.java)

    interface Interface {
        @POST("v2/me/redemptions")
        fun api(@Body params: Parameter): Call<Result>
    }

    /**
     * Keys are the snake_case property names as written, and the data class toString puts both
     * values into the logged text.
     */
    @Serializable
    data class Parameter(
        var catalogue_id: String?,
        var qty: Int,
    )

    /**
     * One instance is shared by every call. request overwrites catalogue_id and never changes qty,
     * so each redemption asks for a quantity of 1. Each request sends and logs its own copy, taken
     * when the request is made.
     */
    val params = Parameter(null, 1)

    fun request(catalogueId: String, outcome: (Outcome) -> Unit) {

        /**
         * Takes a method name from the current stack trace. It is passed to Snapshot.apiError as
         * methodName on both error paths.
         */
        val methodName = Thread.currentThread().stackTrace[2].methodName
        params.catalogue_id = catalogueId
        /**
         * The callbacks capture this copy, not the shared field. If request("A") runs and then
         * request("B") runs before A responds, A's reports still show catalogue_id=A.
         */
        val params = this.params.copy()
        manager.api(params).enqueue(object : Callback<Result> {

            // Reached when no HTTP response arrives. The status slot in the report is "-" because
            // there is no code.
            override fun onFailure(call: Call<Result>, t: Throwable) {
                // localizedMessage can be null, so the exception's toString is used instead.
                val errorMessage = t.localizedMessage ?: t.toString()
                SnapshotManager.logError(
                    apiName,
                    "${call.request().method} ${call.request().url}",
                    "$params",
                    "-",
                    errorMessage,
                    DataRepository.accessToken.value ?: "",
                    DataRepository.pushToken.value ?: "",
                )

                // The transport message becomes the detail under a plain "Error" title, with no
                // code attached.
                outcome(Outcome.Failure("Error", errorMessage))
            }

            override fun onResponse(call: Call<Result>, response: Response<Result>) {
                if (response.isSuccessful) {

                    // The response body is not read. Success starts the coupon wallet request,
                    // whose callback starts the voucher wallet request with an empty handler.
                    CRMGetCouponWalletsAPI.request{ CRMGetVoucherWalletsAPI.request{ } }
                    outcome(Outcome.Success())
                } else {
                    // A local function that captures response, params and methodName so that every
                    // branch can return a Failure as one expression.
                    fun parseProdigiousError() : Outcome.Failure {
                        // The error body can only be read once, so it is shared by both paths
                        val errorResponse = response.errorBody()?.string() ?: ""
                        return try {
                            val jsonObj = JSONObject(errorResponse)
                            // getString throws if error_message is missing, which sends control to
                            // the catch block before anything is reported.
                            val errorMessage = jsonObj.getString("error_message")

                            // isNull is true both for a missing key and for JSON null. Either way
                            // the result is an empty array, so the length checks below fall back
                            // to the top-level error_message.
                            val jsonArray = if (JSONObject(errorResponse).isNull("error_details")) {
                                JSONArray()
                            } else {
                                JSONObject(errorResponse).getJSONArray("error_details")
                            }

                            // A missing error_code throws before either report below has run. The
                            // catch block then reports the body once and returns "Unknown Error".
                            val errorCode = JSONObject(errorResponse).getString("error_code")

                            // The report is skipped only when the whole body is exactly the text
                            // "Canceled".
                            if (errorResponse != "Canceled") {
                                SnapshotManager.logError(
                                    apiName,
                                    "${response.raw().request.method} ${response.raw().request.url}",
                                    "$params",
                                    "${response.code()}",
                                    errorResponse,
                                    DataRepository.accessToken.value ?: "",
                                    DataRepository.pushToken.value ?: "",
                                )
                            }

                            // Unlike the catch path, this report carries the server's own
                            // error_message.
                            Snapshot.apiError(
                                response.code(),
                                params,
                                errorResponse,
                                errorMessage,
                                methodName,
                                apiName,
                            )

                            // The error_code picks the title and detail. Each Failure also keeps
                            // the HTTP status and the code for the caller.
                            when (errorCode) {
                                "wrongUsernameOrPassword" -> {
                                    Outcome.Failure("The phone number or password is invalid", "Please check and try again.", response.code(), errorCode)
                                }
                                "paramValidationFailed" -> {
                                    // Only the first detail entry is inspected. For error_details
                                    // [{"error_field":"otp",...}] the result is "Invalid OTP".
                                    if (jsonArray.length() > 0) {
                                        val detailString = jsonArray[0].toString()
                                        val jsonValidationObj = JSONObject(detailString)
                                        val errorField = jsonValidationObj.getString("error_field")

                                        if (errorField == "otp") {
                                            Outcome.Failure("Invalid OTP", "The OTP entered is incorrect.", response.code(), errorCode)
                                        } else {
                                            if (errorField == "refresh_token") {
                                                // Only this branch passes errorField as a fifth
                                                // argument, so the caller can tell that the
                                                // refresh_token failed.
                                                Outcome.Failure("Session expired", JSONObject(detailString).getString("error_message"), response.code(), errorCode, errorField)

                                            } else {
                                                Outcome.Failure("Error", JSONObject(detailString).getString("error_message"), response.code(), errorCode)
                                            }
                                        }
                                    } else {
                                        Outcome.Failure("Error", errorMessage, response.code(), errorCode)
                                    }
                                }
                                "mobileOtpExpired" -> {
                                    // Expired and mismatched OTP codes all give the same message
                                    // as a failed otp field validation.
                                    Outcome.Failure("Invalid OTP", "The OTP entered is incorrect.", response.code(), errorCode)
                                }
                                "mobileOtpNotMatched" -> {
                                    Outcome.Failure("Invalid OTP", "The OTP entered is incorrect.", response.code(), errorCode)
                                }
                                "otpExpired" -> {
                                    Outcome.Failure("Invalid OTP", "The OTP entered is incorrect.", response.code(), errorCode)
                                }
                                "shopperExist" -> {
                                    // The loop collects every error_field, and getString throws if
                                    // any entry lacks one.
                                    if (jsonArray.length() > 0) {
                                        val errorFieldArr = arrayListOf<String>()
                                        for (i in 0 until jsonArray.length()) {
                                            val detailString = jsonArray[i].toString()
                                            val jsonValidationObj = JSONObject(detailString)
                                            val errorField = jsonValidationObj.getString("error_field")
                                            errorFieldArr.add(errorField)
                                        }

                                        // Both fields can appear anywhere in the list. For
                                        // example, ["email","mobile"] matches here even though
                                        // mobile is not first.
                                        if (errorFieldArr.containsAll(listOf("mobile", "email"))) {
                                            Outcome.Failure("Phone Number and Email Already In Use", "Please use another number and email or try signing in instead.", response.code(), errorCode)
                                        } else {
                                            // Without both fields, only the first entry decides.
                                            // ["name","mobile"] has name first, so it gives "Error
                                            // encountered" with that entry's error_message.
                                            val detailString = jsonArray[0].toString()
                                            val jsonValidationObj = JSONObject(detailString)
                                            val errorField = jsonValidationObj.getString("error_field")

                                            if (errorField == "mobile") {
                                                Outcome.Failure("Phone Number Already In Use.", "Please use another number or try signing in instead.", response.code(), errorCode)
                                            } else {
                                                if (errorField == "email") {
                                                    Outcome.Failure("Email Already In Use", "Please use another email or try signing in instead.", response.code(), errorCode)
                                                } else {
                                                    Outcome.Failure("Error encountered", JSONObject(detailString).getString("error_message"), response.code(), errorCode)
                                                }
                                            }
                                        }
                                    } else {
                                        Outcome.Failure("Error", errorMessage, response.code(), errorCode)
                                    }
                                }
                                else -> {
                                    // Unrecognized codes are also sent to the local error log
                                    // before the server message is returned.
                                    Throwable(errorMessage).logError("parseProdigiousError")
                                    Outcome.Failure("Error",  errorMessage, response.code(), errorCode)
                                }
                            }
                        } catch (e: Throwable) {
                            // Any parse error lands here, including an empty body, because
                            // JSONObject("") throws. A missing field or a non-object detail entry
                            // does the same.
                            e.logError("parseProdigiousError")

                            if (errorResponse != "Canceled") {
                                SnapshotManager.logError(
                                    apiName,
                                    "${response.raw().request.method} ${response.raw().request.url}",
                                    "$params",
                                    "${response.code()}",
                                    errorResponse,
                                    DataRepository.accessToken.value ?: "",
                                    DataRepository.pushToken.value ?: "",
                                )
                            }

                            Snapshot.apiError(
                                response.code(),
                                params,
                                errorResponse,
                                "Unknown Error",
                                methodName,
                                apiName,
                            )

                            // No error code is passed, so callers cannot match this failure on a
                            // code.
                            Outcome.Failure("Unknown Error", e.localizedMessage, response.code())
                        }
                    }
                    // Running the parser before calling outcome means both reports come before the
                    // caller sees the failure.
                    val outcomeFailure = parseProdigiousError()
                    outcome(outcomeFailure)
                }
            }
        })
    }

    /**
     * Moshi maps the snake_case response keys onto these properties, and all three are declared
     * non-null.
     */
    data class Result(
        @Json(name = "redemption_id")
        val redemptionId: String,
        @Json(name = "catalogue_name")
        val catalogueName: String,
        @Json(name = "catalogue_description")
        val catalogueDescription: String,
    )
}
