/*
 * Fetches the stores where one voucher can be used from the CRM backend, attaches that list to the
 * matching cached voucher, saves it, and reports the result through an Outcome callback. The
 * request method turns the shared params object into query parameters, enqueues the Retrofit call
 * and hands over a callback with two paths. A successful response updates the voucher data held by
 * CRMManager and DataRepository. A failed response has its JSON error body mapped to a user-facing
 * Failure. Each branch of the callback calls outcome once.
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
import kotlinx.serialization.Serializable
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.QueryMap

@Suppress("SpellCheckingInspection")
object CRMGetVoucherWalletStoresAPI {

    interface Interface {
        /**
         * The {voucher_id} segment is filled from voucherId, and the query map built from params
         * is added as query-string pairs.
         */
        @GET("v1/me/voucher_wallet/voucher/{voucher_id}/stores")
        fun api(@retrofit2.http.Path("voucher_id") voucherId: String, @QueryMap params: Map<String, String>): Call<Result>
    }

    /**
     * Built the first time the object is touched, so CRMManager.retrofit must already be
     * configured by then.
     */
    private val manager = CRMManager.retrofit.create(Interface::class.java)
    /**
     * Serializes Parameter to JSON, which toQueryMap then turns into query pairs. With the default
     * params the JSON is {"per_page":1000}.
     */
    private val adapter = CRMManager.moshi.adapter(Parameter::class.java)
    /**
     * Used as the API tag in every SnapshotManager and Snapshot log entry from this object.
     */
    internal val apiName = CRMGetVoucherWalletStoresAPI::class.java.simpleName

    @Serializable
    data class Parameter ( var per_page :Int?)
    /**
     * Shared and mutable: any change affects every later request and the params text written to
     * the error logs.
     */
    var params =  Parameter (1000)

    @Serializable
    data class Result(
        val data: List<Store>
    )

    fun request(voucherId: String, outcome: ((Outcome) -> Unit)) {

        /**
         * Read on the calling thread before the call is enqueued, because the stack has changed by
         * the time the callbacks run. It is only passed to Snapshot.apiError.
         */
        val caller: String = Thread.currentThread().stackTrace[2].methodName
        val callback = object : Callback<Result> {

            // Runs when no HTTP response was received. The status field is logged as "-" and the
            // throwable's message becomes the Failure detail, or an empty string if there is none.
            override fun onFailure(call: Call<Result>, error: Throwable) {
                val message = error.localizedMessage ?: ""

                SnapshotManager.logError(apiName, call.request().method + " " + call.request().url.toString(), params.toString(), "-", message, DataRepository.accessToken.value ?: "", DataRepository.pushToken.value ?: "")

                outcome(Outcome.Failure("Error", message))

            }

            override fun onResponse(call: Call<Result>, response: Response<Result>) {
                // Only 2xx codes count as success. Any other code goes to the error-body mapping
                // below.
                if (response.isSuccessful) {

                    val result = response.body()
                    // The position is taken in the map's values order. It is null when no voucher
                    // map is loaded and -1 when no voucher has this id.
                    var index = DataRepository.vouchers.value?.values?.indexOfFirst {voucher->
                        voucher.id == voucherId
                    }

                    // Copied in the same iteration order as the search above, so index points at
                    // the same voucher in this list.
                    val vouchers = DataRepository.vouchers.value?.values?.toMutableList()

                    // If the voucher is not cached, the fetched stores are dropped and the caller
                    // still gets Success.
                    if (index == null || index == -1 || vouchers.isNullOrEmpty()) {
                        outcome(Outcome.Success())
                        return
                    }

                    result?.let {
                       // The list holds the same voucher objects as the map, so this sets the
                       // field on the cached voucher itself. The whole list is then stored in
                       // apiData and saved. A null body skips the update but still reports
                       // Success.
                       vouchers[index].participatingStores = it.data
                        CRMManager.apiData.vouchers = vouchers
                        CRMManager.saveData()
                        outcome(Outcome.Success())
                    } ?: outcome(Outcome.Success())

                } else {

                    // An empty or non-JSON body makes JSONObject throw, which leads to the
                    // "Unknown Error" branch.
                    val errorMsg = response.errorBody()?.string()?: ""
                    val url = response.raw().request.url.toString()
                    val title = "Error"
                    val method = response.raw().request.method

                    // Any failure while parsing or mapping the error body ends up as an "Unknown Error"
                    val failure = try {
                        // The error_message and error_code keys are required: if either is
                        // missing, getString throws and the catch path is taken.
                        val message = JSONObject(errorMsg).getString("error_message")
                        // isNull is true both when error_details is absent and when it is JSON
                        // null. Either way the branches below see an empty array.
                        val errorResponse: JSONArray = if (JSONObject(errorMsg).isNull("error_details"))
                            JSONArray()
                        else
                            JSONObject(errorMsg).getJSONArray("error_details")

                        val errorCode = JSONObject(errorMsg).getString("error_code")

                        if (errorMsg != "Canceled") {
                            SnapshotManager.logError(apiName, method + " " + url, params.toString(), response.code().toString(), errorMsg, DataRepository.accessToken.value ?: "", DataRepository.pushToken.value ?: "")
                        }

                        // Records the parsed server message together with the caller name found
                        // before the request was sent.
                        Snapshot.apiError(response.code(),params, errorMsg, message,caller,apiName)

                        //show custom message
                        when (errorCode){

                            "wrongUsernameOrPassword" -> {

                                // The when is an expression: the last expression of each branch
                                // becomes the value of failure.
                                Outcome.Failure("The phone number or password is invalid", "Please check and try again.",  response.code(),
                                    errorCode)

                            }

                            "shopperExist" -> {
                                // The field list is built only when details exist. With no details
                                // the server's own error_message is shown.
                                if (errorResponse.length()>0) {

                                    val fieldList =  ArrayList<String>()

                                    // Reads error_field from every detail. A detail without that
                                    // key throws and ends in "Unknown Error".
                                    for (i in 0..errorResponse.length()-1){
                                        val errorDetails = errorResponse.get(i).toString()

                                        val field =  JSONObject(errorDetails).getString("error_field")
                                        fieldList.add(field)
                                    }

                                    // Example: details for "mobile" and "email" give the combined
                                    // message. Details for "mobile" only fall through to the
                                    // single-field check below.
                                    if (fieldList.containsAll(listOf("mobile","email"))){
                                        val message1 = "Phone Number and Email Already In Use"
                                        val message2 = "Please use another number and email or try signing in instead."


                                        Outcome.Failure(message1, message2,  response.code(),
                                            errorCode)

                                    }else {


                                        // Only the first detail decides the message, even when
                                        // several fields other than the mobile/email pair are
                                        // listed.
                                        val errorDetails = errorResponse.get(0).toString()

                                        when (JSONObject(errorDetails).getString("error_field")) {
                                            "mobile" -> {
                                                //show custom message
                                                val message1 = "Phone Number Already In Use."
                                                val message2 = "Please use another number or try signing in instead."

                                                Outcome.Failure(message1, message2,  response.code(),
                                                    errorCode)
                                            }

                                            "email" -> {

                                                //show custom message
                                                val message1 = "Email Already In Use"
                                                val message2 = "Please use another email or try signing in instead."

                                                Outcome.Failure(message1, message2,  response.code(),
                                                    errorCode)

                                            }
                                            else -> {

                                                val message1 = "Error encountered"
                                                // For an unknown field, the detail's own
                                                // error_message is shown under a generic title.
                                                val message2 = JSONObject(errorDetails).getString("error_message")

                                                Outcome.Failure(message1, message2,  response.code(),
                                                    errorCode)


                                            }

                                        }
                                    }
                                }
                                else{

                                    Outcome.Failure(title, message,  response.code(),
                                        errorCode)


                                }
                            }

                            "otpExpired" -> {

                                //show custom message
                                val message1 = "Invalid OTP"
                                val message2 = "The OTP entered is incorrect."

                                Outcome.Failure(message1, message2,  response.code(),
                                    errorCode)

                            }

                            "paramValidationFailed" -> {

                                // As with shopperExist, only the first detail is checked, and an
                                // empty list falls back to the top-level message.
                                if (errorResponse.length()>0) {
                                    val errorDetails = errorResponse.get(0).toString()

                                    val errorField = JSONObject(errorDetails).getString("error_field")

                                    when(errorField){
                                        "otp" -> {

                                            val message1 = "Invalid OTP"
                                            val message2 = "The OTP entered is incorrect."

                                            Outcome.Failure(message1, message2,  response.code(),
                                                errorCode)
                                        }

                                        "refresh_token" -> {

                                            val message2 = JSONObject(errorDetails).getString("error_message")


                                            val message1 = "Session expired"
                                            // This is the only branch that also passes errorField,
                                            // so the receiver can tell an expired refresh token
                                            // apart from other validation errors.
                                            Outcome.Failure(message1, message2,  response.code(),
                                                errorCode, errorField )
                                        }

                                        else ->{
                                            val message2 = JSONObject(errorDetails).getString("error_message")

                                            Outcome.Failure(title, message2,  response.code(),
                                                errorCode)

                                        }

                                    }
                                }

                                else {

                                    Outcome.Failure(title, message,  response.code(),
                                        errorCode)
                                }
                            }

                            "mobileOtpExpired" -> {

                                //show custom message
                                val message1 = "Invalid OTP"
                                val message2 = "The OTP entered is incorrect."

                                Outcome.Failure(message1, message2,  response.code(),
                                    errorCode)

                            }

                            "mobileOtpNotMatched" -> {

                                //show custom message
                                val message1 = "Invalid OTP"
                                val message2 = "The OTP entered is incorrect."

                                Outcome.Failure(message1, message2,  response.code(),
                                    errorCode)

                            }

                            else->{
                                // An unmapped error code is logged as a throwable, and the
                                // server's message is still shown unchanged.
                                Throwable(message).logError("parseProdigiousError")

                                Outcome.Failure(title, message,  response.code(),
                                    errorCode)


                            }
                        }

                    }catch (e:Throwable){

                        // Catches any parsing or mapping error from the try block. The raw body is
                        // still logged so the failure can be traced.
                        e.logError("parseProdigiousError")

                        if (errorMsg != "Canceled") {
                            SnapshotManager.logError(apiName, method + " " + url, params.toString(), response.code().toString(), errorMsg, DataRepository.accessToken.value ?: "", DataRepository.pushToken.value ?: "")
                        }

                        Snapshot.apiError(response.code(),params, errorMsg, "Unknown Error",caller,apiName)

                        // No error code is passed here, because parsing did not get far enough to
                        // read one reliably.
                        Outcome.Failure("Unknown Error", e.localizedMessage, response.code())

                    }

                    // Called once, after whichever branch produced the Failure.
                    outcome(failure)


                }
            }
        }

        /**
         * params is serialized when the call is enqueued, so later changes to params do not affect
         * this request, although the error logs read params again when the callback runs.
         */
        manager.api(voucherId,adapter.toJson(params).toQueryMap()).enqueue(callback)
    }
}
