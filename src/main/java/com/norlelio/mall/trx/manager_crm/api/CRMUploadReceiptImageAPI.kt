/*
 * Uploads a receipt image to the OCR server as a multipart POST and reports the resulting image
 * URL, or a failure, through a callback. request wraps the bytes in a form part and enqueues the
 * call on a Retrofit service created once for this object. It then routes each reply: a transport
 * failure, a 2xx reply whose status field decides success, or a non-2xx reply handed to
 * parseProdigiousError. That parser reads the JSON error body, reports it to SnapshotManager and
 * Snapshot, and maps error_code plus error_details into an Outcome.Failure with display text; any
 * parse problem yields an "Unknown Error" failure instead. The URL argument is null on every
 * failure path.
 */
package com.norlelio.mall.trx.manager_crm.api

import com.norlelio.mall.trx.services.ServerConfig
import com.norlelio.common72.Snapshot
import com.norlelio.mall.trx.manager_crm.CRMManager
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.services.DataRepository
import com.norlelio.mall.trx.tools.logError
import com.norlelio.snapshot.SnapshotManager
import com.squareup.moshi.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

object CRMUploadReceiptImageAPI {

    /**
     * The object's simple class name, used as the API label in every log and Snapshot call below.
     */
    internal val apiName = this.javaClass.simpleName

    /**
     * Built once when the object is first used, with the OCR base URL and the Moshi instance owned
     * by CRMManager.
     */
    private val uploadReceiptRetrofit = Retrofit.Builder()
            .baseUrl(ServerConfig.ocrBase)
            .addConverterFactory(MoshiConverterFactory.create(CRMManager.moshi))
            .build()

    /**
     * Every field is nullable, so a reply that lacks a key decodes to null instead of failing; the
     * JSON key image_url fills imageUrl.
     */
    data class Result(val status: String?,
                       @Json(name = "image_url") val imageUrl: String?,
                       val reason: String?)

    interface Interface {
        // With @Multipart every parameter must be a @Part; the single part here carries the image.
        @Multipart
        @POST("abbyy/upload_trx.php/")
        fun api(@Part receipt: MultipartBody.Part
        ): Call<Result>
    }

    private val manager = uploadReceiptRetrofit.create(Interface::class.java)

    fun request(receiptFile: ByteArray,
                outcome: (String?, Outcome) -> Unit) {

        // Index 0 is getStackTrace and index 1 is request itself, so index 2 names the caller; it
        // must be read here because the callback later runs on a different stack.
        val functionName = Thread.currentThread().stackTrace[2].methodName
        val imagePart =
            MultipartBody.Part.createFormData("ocr_upload_image","appupload.jpg",
                receiptFile.toRequestBody("image/*".toMediaType()))

        // enqueue returns at once; outcome is invoked later from Retrofit's callback executor, not
        // from this call.
        manager.api(imagePart).enqueue(object : Callback<Result> {
            override fun onFailure(call: Call<Result>, t: Throwable) {
                // localizedMessage can be null, so the exception's toString is the fallback text.
                val localizedMessage = t.localizedMessage ?: t.toString()
                // No response exists here, so "-" is logged in place of an HTTP status code.
                SnapshotManager.logError(
                    apiName,
                    "${call.request().method} ${call.request().url}",
                    "null",
                    "-",
                    localizedMessage,
                    DataRepository.accessToken.getValue() ?: "",
                    DataRepository.pushToken.getValue() ?: ""
                )
                outcome(null, Outcome.Failure("Error", localizedMessage))
            }
            override fun onResponse(call: Call<Result>, response: Response<Result>) {
                if (response.isSuccessful) {
                    // A 2xx reply with a null body or any status other than "success" takes the
                    // else branch, where reason may itself be null.
                    if (response.body()?.status == "success") {
                        outcome(response.body()?.imageUrl, Outcome.Success())
                    } else {
                        outcome(null, Outcome.Failure(null, response.body()?.reason))
                    }
                } else {
                    // A missing error body becomes an empty string, which JSONObject cannot parse,
                    // so such replies end in the catch block.
                    outcome(
                        null, parseProdigiousError(
                            functionName,
                            apiName,
                            response.code(),
                            response.errorBody()?.string() ?: "",
                            response.raw().request.method + " " + response.raw().request.url.toString()
                        )
                    )
                }
            }
        })
    }

    // Maps a CRM error body to a user-facing failure, reporting it to the snapshot loggers.
    private fun parseProdigiousError(
        functionName: String,
        apiName: String,
        code: Int,
        errorBody: String,
        request: String
    ): Outcome.Failure {
        try {
            // A missing error_message key throws JSONException and sends the body to the catch
            // block.
            val errorMessage = JSONObject(errorBody).getString("error_message")
            // isNull is true both for a missing key and for an explicit JSON null, and either case
            // yields an empty details array.
            val errorDetails = if (JSONObject(errorBody).isNull("error_details")) {
                JSONArray()
            } else {
                JSONObject(errorBody).getJSONArray("error_details")
            }
            // This is read before the error is reported, so a missing error_code falls to the
            // catch, which logs it once.
            val errorCode = JSONObject(errorBody).getString("error_code")
            // A body equal to "Canceled" is not reported to SnapshotManager, though
            // Snapshot.apiError below still runs.
            if (errorBody != "Canceled") {
                SnapshotManager.logError(
                    apiName,
                    request,
                    "null",
                    code.toString(),
                    errorBody,
                    DataRepository.accessToken.getValue() ?: "",
                    DataRepository.pushToken.getValue() ?: ""
                )
            }
            Snapshot.apiError(code, null, errorBody, errorMessage, functionName, apiName)
            // For example, an error_code of "mobileOtpExpired" returns "Invalid OTP" carrying the
            // HTTP code and that error code.
            return when (errorCode) {
                "otpExpired", "mobileOtpNotMatched", "mobileOtpExpired" ->
                    Outcome.Failure("Invalid OTP", "The OTP entered is incorrect.", code, errorCode)
                "wrongUsernameOrPassword" ->
                    Outcome.Failure("The phone number or password is invalid",
                        "Please check and try again.", code, errorCode)
                "paramValidationFailed" ->
                    if (errorDetails.length() > 0) {
                        // Only the first detail entry is consulted; for error_field
                        // "refresh_token" the failure gets "Session expired" and also carries the
                        // field name.
                        val err = errorDetails.get(0).toString()
                        val errorField = JSONObject(err).getString("error_field")
                        when (errorField) {
                            "otp" -> Outcome.Failure("Invalid OTP",
                                "The OTP entered is incorrect.", code, errorCode)
                            "refresh_token" -> Outcome.Failure("Session expired",
                                JSONObject(err).getString("error_message"), code, errorCode, errorField)
                            else -> Outcome.Failure("Error",
                                JSONObject(err).getString("error_message"), code, errorCode)
                        }
                    } else {
                        Outcome.Failure("Error", errorMessage, code, errorCode)
                    }
                "shopperExist" ->
                    if (errorDetails.length() > 0) {
                        // Every entry must have error_field or the loop throws into the catch
                        // block; details naming mobile and email give the combined message, while
                        // details naming only email fall through to the first entry and give
                        // "Email Already In Use".
                        val errorFields = mutableListOf<String>()
                        for (i in 0 until errorDetails.length()) {
                            val err = errorDetails.get(i).toString()
                            errorFields.add(JSONObject(err).getString("error_field"))
                        }
                        if (errorFields.containsAll(listOf("mobile", "email"))) {
                            Outcome.Failure("Phone Number and Email Already In Use",
                                "Please use another number and email or try signing in instead.",
                                code, errorCode)
                        } else {
                            val err = errorDetails.get(0).toString()
                            when (JSONObject(err).getString("error_field")) {
                                "mobile" -> Outcome.Failure("Phone Number Already In Use.",
                                    "Please use another number or try signing in instead.", code, errorCode)
                                "email" -> Outcome.Failure("Email Already In Use",
                                    "Please use another email or try signing in instead.", code, errorCode)
                                else -> Outcome.Failure("Error encountered",
                                    JSONObject(err).getString("error_message"), code, errorCode)
                            }
                        }
                    } else {
                        Outcome.Failure("Error", errorMessage, code, errorCode)
                    }
                else -> {
                    // Unrecognised error codes are logged locally before the generic failure is
                    // returned.
                    Throwable(errorMessage).logError("parseProdigiousError")
                    Outcome.Failure("Error", errorMessage, code, errorCode)
                }
            }
        } catch (e: Throwable) {
            // Covers malformed JSON, missing keys and empty bodies alike; the returned failure
            // carries the exception message and no error code.
            e.logError("parseProdigiousError")
            if (errorBody != "Canceled") {
                SnapshotManager.logError(
                    apiName,
                    request,
                    "null",
                    code.toString(),
                    errorBody,
                    DataRepository.accessToken.getValue() ?: "",
                    DataRepository.pushToken.getValue() ?: ""
                )
            }
            Snapshot.apiError(code, null, errorBody, "Unknown Error", functionName, apiName)
            return Outcome.Failure("Unknown Error", e.localizedMessage, code)
        }
    }
}
