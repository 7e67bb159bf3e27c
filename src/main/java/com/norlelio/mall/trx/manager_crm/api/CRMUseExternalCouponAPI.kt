/*
 * Marks one coupon serial number as used through the CRM "use external coupon" endpoint and
 * reports the result to a caller-supplied callback as an Outcome. request writes the serial number
 * into the shared params object, takes a copy and enqueues a Retrofit call. The callback then
 * turns a transport failure, a successful response or an error response into an Outcome. Error
 * bodies are read as JSON for error_code, error_message and error_details, logged to
 * SnapshotManager and Snapshot, and mapped to user-facing titles and messages by error code. A
 * successful response gives Outcome.Success without reading the Result body.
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

object CRMUseExternalCouponAPI {
    /**
     * Simple class name of this object, used as the API tag in every log call.
     */
    private val apiName = this::class.java.simpleName
    /**
     * Built once from CRMManager.retrofit when the object is first used, and reused by every
     * request.
     */
    private val manager = CRMManager.retrofit.create(Interface::class.java)

    /**
     * Returns at once. The outcome lambda is called later from the Retrofit callback, and no value
     * is returned to the caller.
     */
    fun request(
        couponNo: String,
        outcome: (Outcome) -> Unit
    ) {
        // Index 0 is getStackTrace and index 1 is request itself, so index 2 names the method that
        // called request. It is passed to Snapshot.apiError as the process name.
        val processName = Thread.currentThread().stackTrace[2].methodName

        // params is one object shared by every call. Each request replaces its coupon list with
        // the single given serial number, then sends and logs its own copy.
        params.coupons = listOf(CouponSerialNo(couponSerialNo = couponNo))
        // This local copy shadows the field, so the callbacks keep this call's coupon list even if
        // a later request replaces the shared list before the response arrives.
        val params = this.params.copy()

        val callback = object : Callback<Result> {
            // Reached when no HTTP response arrives or the body cannot be converted. The failure
            // is always logged, and the caller gets the title "Error" with the throwable's
            // message, or an empty string if it has none.
            override fun onFailure(call: Call<Result>, t: Throwable) {
                SnapshotManager.logError(
                    apiName,
                    "${call.request().method} ${call.request().url}",
                    params.toString(),
                    "-",
                    t.localizedMessage.orEmpty(),
                    DataRepository.accessToken.value.orEmpty(),
                    DataRepository.pushToken.value.orEmpty()
                )
                outcome(Outcome.Failure("Error", t.localizedMessage.orEmpty()))
            }

            override fun onResponse(call: Call<Result>, response: Response<Result>) {
                // isSuccessful covers status codes 200 to 299. Any other code goes to error
                // parsing.
                when (response.isSuccessful) {
                    true -> outcome(Outcome.Success())
                    false -> {
                        val url = "${response.raw().request.method} ${response.raw().request.url}"
                        // A missing error body becomes an empty string. JSONObject("") throws, so
                        // an empty body ends in the catch block as "Unknown Error".
                        val stringErrorBody = response.errorBody()?.string() ?: ""

                        // failureOutcome is the value of whichever branch finishes, the try or the
                        // catch. Any exception while parsing or mapping switches to the catch
                        // result.
                        val failureOutcome = try {
                            // getString throws if error_message is absent, which sends the whole
                            // response to the catch block.
                            val errorMessage = JSONObject(stringErrorBody).getString("error_message")
                            // isNull is true both when error_details is missing and when it is
                            // JSON null, so either case gives an empty array. A value that is not
                            // an array makes getJSONArray throw.
                            val errorDetails = if (JSONObject(stringErrorBody).isNull("error_details")) JSONArray() else {
                                JSONObject(stringErrorBody).getJSONArray("error_details")
                            }
                            // Read before logging, so a missing code is logged once, by the catch.
                            val errorCode = JSONObject(stringErrorBody).getString("error_code")

                            if (stringErrorBody != "Canceled") {
                                SnapshotManager.logError(
                                    apiName,
                                    url,
                                    params.toString(),
                                    response.code().toString(),
                                    stringErrorBody,
                                    DataRepository.accessToken.value.orEmpty(),
                                    DataRepository.pushToken.value.orEmpty()
                                )
                            }

                            // Called for every error response that parses, whether or not
                            // SnapshotManager logged it.
                            Snapshot.apiError(
                                response.code(),
                                params,
                                stringErrorBody,
                                errorMessage,
                                apiName,
                                processName
                            )

                            // Known codes give an Outcome. Any other code gives null, which the
                            // run block below replaces with a generic failure.
                            when (errorCode) {
                                "wrongUsernameOrPassword" -> Outcome.Failure(
                                    "The phone number or password is invalid",
                                    "Please check and try again.",
                                    response.code(),
                                    errorCode
                                )
                                "mobileOtpExpired", "mobileOtpNotMatched", "otpExpired" -> Outcome.Failure(
                                    "Invalid OTP",
                                    "The OTP entered is incorrect.",
                                    response.code(),
                                    errorCode
                                )
                                "paramValidationFailed" -> if (errorDetails.length() > 0) {
                                    // Only the first detail entry decides the outcome. For
                                    // example, [{"error_field":"otp"}] gives "Invalid OTP", and a
                                    // detail without error_field throws into the catch block.
                                    val data = errorDetails.get(0).toString()
                                    val messageCode = JSONObject(data).getString("error_field")

                                    if (messageCode == "otp") {
                                        Outcome.Failure(
                                            "Invalid OTP",
                                            "The OTP entered is incorrect.",
                                            response.code(),
                                            errorCode
                                        )
                                    } else if (messageCode == "refresh_token") {
                                        // Only this branch passes the field name as a fifth
                                        // argument, so the caller can tell a rejected
                                        // refresh_token from other validation failures.
                                        Outcome.Failure(
                                            "Session expired",
                                            JSONObject(data).getString("error_message"),
                                            response.code(),
                                            errorCode,
                                            messageCode
                                        )
                                    } else {
                                        // Uses the detail's own error_message. If that key is
                                        // missing, the exception leads to "Unknown Error".
                                        Outcome.Failure(
                                            "Error",
                                            JSONObject(data).getString("error_message"),
                                            response.code(),
                                            errorCode
                                        )
                                    }
                                } else {
                                    Outcome.Failure(
                                        "Error",
                                        errorMessage,
                                        response.code(),
                                        errorCode
                                    )
                                }

                                "shopperExist" -> if (errorDetails.length() > 0) {
                                    val list = mutableListOf<String>()

                                    // Collects error_field from every detail entry, so the
                                    // combined check below can see mobile and email even when they
                                    // sit in separate entries.
                                    for (i in 0 until errorDetails.length()) {
                                        val data = errorDetails.get(i).toString()
                                        val messageCode = JSONObject(data).getString("error_field")
                                        list.add(messageCode)
                                    }

                                    // For example,
                                    // [{"error_field":"email"},{"error_field":"mobile"}] gives the
                                    // combined message. The order of entries and any extra fields
                                    // do not matter here.
                                    if (list.containsAll(listOf("mobile", "email"))) {
                                        Outcome.Failure(
                                            "Phone Number and Email Already In Use",
                                            "Please use another number and email or try signing in instead.",
                                            response.code(),
                                            errorCode
                                        )
                                    } else {
                                        // If both fields are not present, only the first entry is
                                        // used. [{"error_field":"name"},{"error_field":"mobile"}]
                                        // gives "Error encountered" with the name entry's message,
                                        // not the phone message.
                                        val data = errorDetails.get(0).toString()
                                        val messageCode = JSONObject(data).getString("error_field")

                                        if (messageCode == "mobile") Outcome.Failure(
                                            "Phone Number Already In Use.",
                                            "Please use another number or try signing in instead.",
                                            response.code(),
                                            errorCode
                                        )
                                        else if (messageCode == "email") Outcome.Failure(
                                            "Email Already In Use",
                                            "Please use another email or try signing in instead.",
                                            response.code(),
                                            errorCode
                                        )
                                        else Outcome.Failure(
                                            "Error encountered",
                                            JSONObject(data).getString("error_message"),
                                            response.code(),
                                            errorCode
                                        )
                                    }
                                } else {
                                    Outcome.Failure(
                                        "Error",
                                        errorMessage,
                                        response.code(),
                                        errorCode
                                    )
                                }

                                else -> null
                            } ?: run {
                                // Unrecognised error code: report it and fall back to the server message
                                Throwable(errorMessage).logError("parseProdigiousError")

                                // Keeps the server's error_code and error_message so the caller
                                // still gets the raw code.
                                Outcome.Failure(
                                    "Error",
                                    errorMessage,
                                    response.code(),
                                    errorCode
                                )
                            }
                        } catch (thr: Throwable) {
                            // Catches bodies that are not JSON, missing keys, and anything thrown
                            // by the logging and mapping code inside the try.
                            thr.logError("parseProdigiousError")

                            // A body that is exactly the text Canceled is not valid JSON, so it
                            // always lands here. It is then kept out of SnapshotManager but still
                            // goes to Snapshot.apiError below.
                            if (stringErrorBody != "Canceled") {
                                SnapshotManager.logError(
                                    apiName,
                                    url,
                                    params.toString(),
                                    response.code().toString(),
                                    stringErrorBody,
                                    DataRepository.accessToken.value.orEmpty(),
                                    DataRepository.pushToken.value.orEmpty()
                                )
                            }

                            Snapshot.apiError(
                                response.code(),
                                params,
                                stringErrorBody,
                                "Unknown Error",
                                apiName,
                                processName
                            )

                            // No error code is passed here because parsing failed before one could
                            // be trusted.
                            Outcome.Failure("Unknown Error", thr.localizedMessage, response.code())
                        }

                        outcome(failureOutcome)
                    }
                }
            }
        }

        // enqueue runs the call asynchronously. All results reach the caller only through the
        // callback above.
        manager.api(params)
            .enqueue(callback)
    }

    /**
     * Retrofit service interface. The Parameter is serialized as the JSON request body of the
     * POST.
     */
    interface Interface {
        @POST("v1/me/coupon_wallet/use_external_coupon")
        fun api(@Body params: Parameter): Call<Result>
    }

    data class Result(
        @Json(name = "usage_transaction_no") val transactionNo: String,
        val coupons: List<ResultCoupon>
    )

    /**
     * terms is nullable, so a response with no terms_and_conditions still converts.
     */
    data class ResultCoupon(
        @Json(name = "coupon_serial_no") val couponSerialNo: String,
        @Json(name = "name") val name: String,
        val description: String,
        @Json(name = "terms_and_conditions") val terms: String?
    )

    /**
     * coupons is a var so request can replace the list on the shared instance before copying it.
     */
    @Serializable
    data class Parameter(
        var coupons: List<CouponSerialNo>
    )

    @Serializable
    data class CouponSerialNo(
        @Json(name = "coupon_serial_no") val couponSerialNo: String
    )

    /**
     * Shared mutable instance that starts with no coupons. Every call to request overwrites its
     * coupons before copying it.
     */
    val params = Parameter(coupons = emptyList())
}
