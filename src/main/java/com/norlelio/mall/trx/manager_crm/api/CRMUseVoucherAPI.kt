/*
 * Redeems a list of wallet vouchers at a store named by a QR string and reports the result through
 * a callback that receives an Outcome and an optional transaction id. request builds a Parameter
 * body and enqueues it on a Retrofit interface created from CRMManager.retrofit. For a non-2xx
 * reply, it parses the JSON error body's error_code, error_message and error_details into a titled
 * Outcome.Failure and logs it to SnapshotManager and Snapshot. Transport failures skip the parsing
 * and produce a plain Failure. The data classes below are the JSON shapes, keyed by their @Json
 * names.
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

object CRMUseVoucherAPI {
    /**
     * The simple class name serves as the tag in every SnapshotManager and Snapshot call.
     */
    private val apiName: String = this::class.java.simpleName
    /**
     * The Retrofit proxy is built once, when the object is first initialised, so
     * CRMManager.retrofit must already be usable at that point.
     */
    private val manager: Interface = CRMManager.retrofit.create(CRMUseVoucherAPI.Interface::class.java)
    /**
     * This public, mutable value holds the store QR and vouchers from the most recent request
     * call.
     */
    val params = Parameter(null, emptyList())


    /**
     * The outcome callback is invoked exactly once per call: from one branch of onResponse, or
     * from onFailure. The method itself returns before the network call finishes.
     */
    fun request(storeQr: String, voucherIds: List<String>, outcome: (Outcome, String?) -> Unit) {
        // Index 0 is getStackTrace and index 1 is request itself, so index 2 names the method that
        // called request; it is passed to Snapshot.apiError.
        val functionName = Thread.currentThread().stackTrace[2].methodName

        // The shared params object is still updated, but each call sends and logs its own
        // local copy through params.toString() in the callbacks below.
        CRMUseVoucherAPI.params.storeQr = storeQr
        CRMUseVoucherAPI.params.vouchers = voucherIds.map { VoucherRecordId(it) }
        val params = Parameter(storeQr, voucherIds.map { VoucherRecordId(it) })

        manager.api(params).enqueue(object : Callback<Result>{
            override fun onResponse(call: Call<Result>, response: Response<Result>) {
                // isSuccessful covers codes 200 to 299. A missing body yields a null transaction
                // id alongside Success.
                if (response.isSuccessful) {
                    outcome(Outcome.Success(),response.body()?.transactionId)
                } else {
                    val code = response.code()
                    // An absent error body becomes an empty string, which JSONObject cannot parse,
                    // so that case ends in the catch branch.
                    val errorBody = response.errorBody()?.string() ?: ""
                    val method = response.raw().request.method
                    val url = response.raw().request.url.toString()
                    // Map the server's error code to a user-facing failure
                    val failure = try {
                        val errorMessage = JSONObject(errorBody).getString("error_message")
                        // org.json's isNull is true both when error_details is absent and when it
                        // is JSON null, so either case leaves an empty array.
                        val errorDetails = if (JSONObject(errorBody).isNull("error_details")) {
                            JSONArray()
                        } else {
                            JSONObject(errorBody).getJSONArray("error_details")
                        }
                        val errorCode = JSONObject(errorBody).getString("error_code")
                        // Remote logging is skipped only when the body is exactly the text
                        // "Canceled".
                        if (errorBody != "Canceled") {
                            SnapshotManager.logError(
                                apiName,
                                "$method $url",
                                params.toString(),
                                code.toString(),
                                errorBody,
                                DataRepository.accessToken.value ?: "",
                                DataRepository.pushToken.value ?: ""
                            )
                        }
                        Snapshot.apiError(code, params, errorBody, errorMessage, functionName, apiName)
                        // Each known error_code maps to a fixed title and message. Codes not
                        // listed fall through to else, which returns the server's error_message.
                        when (errorCode) {
                            "otpExpired" -> Outcome.Failure("Invalid OTP", "The OTP entered is incorrect.", code, errorCode)
                            "wrongUsernameOrPassword" -> Outcome.Failure("The phone number or password is invalid", "Please check and try again.", code, errorCode)
                            "paramValidationFailed" -> {
                                // Only the first detail entry is examined. A refresh_token field
                                // also passes errorField as a fifth argument, so callers can tell
                                // an expired session apart.
                                if (errorDetails.length() > 0) {
                                    val err = errorDetails.get(0).toString()
                                    when (val errorField = JSONObject(err).getString("error_field")) {
                                        "otp" -> Outcome.Failure("Invalid OTP", "The OTP entered is incorrect.", code, errorCode)
                                        "refresh_token" -> Outcome.Failure("Session expired", JSONObject(err).getString("error_message"), code, errorCode, errorField)
                                        else -> Outcome.Failure("Error", JSONObject(err).getString("error_message"), code, errorCode)
                                    }
                                } else {
                                    Outcome.Failure("Error", errorMessage, code, errorCode)
                                }
                            }
                            "mobileOtpNotMatched" -> Outcome.Failure("Invalid OTP", "The OTP entered is incorrect.", code, errorCode)
                            "shopperExist" -> {
                                if (errorDetails.length() > 0) {
                                    val errorFields = ArrayList<String>()
                                    // This collects every detail's error_field. If any entry lacks
                                    // that key, getString throws and the catch branch builds the
                                    // result.
                                    for (i in 0 until errorDetails.length()) {
                                        val err = errorDetails.get(i).toString()
                                        errorFields.add(JSONObject(err).getString("error_field"))
                                    }
                                    // For example, fields ["email", "mobile"] match the combined
                                    // message. Fields ["email", "name"] do not, so the first
                                    // entry, "email", picks the email message.
                                    if (errorFields.containsAll(listOf("mobile", "email"))) {
                                        Outcome.Failure("Phone Number and Email Already In Use", "Please use another number and email or try signing in instead.", code, errorCode)
                                    } else {
                                        val err = errorDetails.get(0).toString()
                                        when (JSONObject(err).getString("error_field")) {
                                            "mobile" -> Outcome.Failure("Phone Number Already In Use.", "Please use another number or try signing in instead.", code, errorCode)
                                            "email" -> Outcome.Failure("Email Already In Use", "Please use another email or try signing in instead.", code, errorCode)
                                            else -> Outcome.Failure("Error encountered", JSONObject(err).getString("error_message"), code, errorCode)
                                        }
                                    }
                                } else {
                                    Outcome.Failure("Error", errorMessage, code, errorCode)
                                }
                            }
                            "mobileOtpExpired" -> Outcome.Failure("Invalid OTP", "The OTP entered is incorrect.", code, errorCode)
                            else -> {
                                // Unrecognised codes are logged under this tag before the generic
                                // failure is returned.
                                Throwable(errorMessage).logError("parseProdigiousError")
                                Outcome.Failure("Error", errorMessage, code, errorCode)
                            }
                        }
                    } catch (e: Throwable) {
                        // This branch logs the same SnapshotManager record as the try branch, but
                        // reports "Unknown Error" to Snapshot. Its Failure carries the exception
                        // message and no error code.
                        e.logError("parseProdigiousError")
                        if (errorBody != "Canceled") {
                            SnapshotManager.logError(
                                apiName,
                                "$method $url",
                                params.toString(),
                                code.toString(),
                                errorBody,
                                DataRepository.accessToken.value ?: "",
                                DataRepository.pushToken.value ?: ""
                            )
                        }
                        Snapshot.apiError(code, params, errorBody, "Unknown Error", functionName, apiName)
                        Outcome.Failure("Unknown Error", e.localizedMessage, code)
                    }
                    // Whichever failure was built, no transaction id is passed.
                    outcome(failure, null)
                }
            }

            // No HTTP response exists here, so "-" is logged as the status code and the request is
            // read from the call itself.
            override fun onFailure(call: Call<Result>, t: Throwable) {
                val method = call.request().method
                val url = call.request().url.toString()
                // If the throwable has no localized message, its toString text is used instead.
                val message = t.localizedMessage ?: t.toString()
                SnapshotManager.logError(
                    apiName,
                    "$method $url",
                    params.toString(),
                    "-",
                    message,
                    DataRepository.accessToken.value ?: "",
                    DataRepository.pushToken.value ?: ""
                )
                outcome(Outcome.Failure("Error", message), null)
            }
        })
    }

    /**
     * Moshi maps these snake_case keys to the properties. All four fields are non-null, as is each
     * voucher's number and value.
     */
    data class Result(
        @Json(name = "usage_transaction_id") val transactionId: String,
        @Json(name = "wallet_vouchers") val vouchers: List<ResultVoucher>,
        @Json(name = "store_name") val storeName: String,
        @Json(name = "store_unit") val storeUnit: String,
    )

    data class ResultVoucher(
        @Json(name = "voucher_no") val voucherNo: String,
        @Json(name = "voucher_value") val voucherValue: Int
    )

    @Serializable
    data class VoucherRecordId(
        @Json(name = "voucher_record_id") val voucherRecordId: String
    )

    @Serializable
    data class Parameter(
        @Json(name = "store_qr") var storeQr: String?,
        var vouchers: List<VoucherRecordId>,
    )

    interface Interface {
        /**
         * This path is resolved against the base URL configured on CRMManager.retrofit.
         */
        @POST("v1/me/voucher_wallet/use_evoucher")
        fun api(@Body params: CRMUseVoucherAPI.Parameter): Call<Result>
    }
}
