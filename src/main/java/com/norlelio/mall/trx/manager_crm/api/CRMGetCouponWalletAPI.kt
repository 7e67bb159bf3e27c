/*
 * Fetches one coupon from the CRM coupon wallet by serial number, then fetches that coupon's
 * participating stores and writes the refreshed coupon into the cached coupon list before
 * reporting success. request stores the serial in the shared params object, takes a copy for
 * logging and enqueues an asynchronous Retrofit call. The callback has three paths: a transport
 * failure, a non-2xx response whose JSON error body is mapped to a user-facing Outcome.Failure,
 * and a success that chains CRMGetCouponWalletStoresAPI.request. On the success path, outcome is
 * invoked only inside the stores callback, so the caller hears back after both calls.
 */
package com.norlelio.mall.trx.manager_crm.api

import com.norlelio.common72.Snapshot
import com.norlelio.mall.trx.manager_crm.CRMManager
import com.norlelio.mall.trx.manager_crm.Coupon
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.services.DataRepository
import com.norlelio.mall.trx.tools.logError
import com.norlelio.snapshot.SnapshotManager
import kotlinx.serialization.Serializable
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path

object CRMGetCouponWalletAPI {

    /**
     * Created once, when the object is first accessed, so the base URL and HTTP client come from
     * whatever CRMManager.retrofit is at that moment.
     */
    private val manager: Interface = CRMManager.retrofit.create(Interface::class.java)
    /**
     * Used as the API tag in every SnapshotManager and Snapshot log call below.
     */
    private val apiName : String = javaClass.simpleName
    /**
     * Public and mutable, and shared by all callers of request, so its value can change between a
     * call being enqueued and its callback running.
     */
    var params : Parameter = Parameter(null)

    // EXPOSED API FUNCTION
    fun request(couponId : String, outcome : (Outcome) -> Unit){
        // params is shared by every call, so the callbacks log a copy taken for this call.
        params.coupon_serial_no = couponId
        val params = this.params.copy()
        // Picks a stack frame by fixed index, so the name depends on the runtime's frame layout;
        // it is only passed to Snapshot.apiError as the function name.
        val functionName = Thread.currentThread().stackTrace[2].methodName
        val callback = object : Callback<Coupon>{
            override fun onFailure(call: Call<Coupon>, t: Throwable) {
                // localizedMessage can be null, so toString gives a non-null message for both the
                // log and the Failure.
                val errorMessage = t.localizedMessage ?: t.toString()
                SnapshotManager.logError(apiName, "${call.request().method} ${call.request().url}", "$params", "-", errorMessage, DataRepository.accessToken.value ?: "", DataRepository.pushToken.value ?: "")
                outcome(Outcome.Failure(title = "Error", message = errorMessage))
            }

            override fun onResponse(call: Call<Coupon>, response: Response<Coupon>) {
                if(!response.isSuccessful){
                    val code = response.code()
                    // The error body can be read only once, so it is kept as a string and reused
                    // for parsing and logging.
                    val errorBody = response.errorBody()?.string() ?: ""
                    val method = response.raw().request.method
                    val url = response.raw().request.url.toString()
                    // Maps the error code of the response body to a user-facing failure
                    val failure : Outcome.Failure = try {
                        // A body that is not JSON, such as an empty string, or one without
                        // error_message makes this throw, so the catch block below produces
                        // "Unknown Error".
                        val errorMessage = JSONObject(errorBody).getString("error_message")
                        // org.json isNull is true both for a JSON null and for a missing key, so
                        // either case gives an empty details array.
                        val errorDetails = if (JSONObject(errorBody).isNull("error_details")) JSONArray() else JSONObject(errorBody).getJSONArray("error_details")
                        // Parsing runs before any logging, so a body missing error_code is logged
                        // only once, by the catch block.
                        val errorCode = JSONObject(errorBody).getString("error_code")
                        if (errorBody != "Canceled") {
                            SnapshotManager.logError(apiName, "$method $url", "$params", "$code", errorBody, DataRepository.accessToken.value ?: "", DataRepository.pushToken.value ?: "")
                        }
                        Snapshot.apiError(code, params, errorBody, errorMessage, functionName, apiName)
                        // Example: error_code "paramValidationFailed" with details
                        // [{"error_field":"otp"}] gives the "Invalid OTP" failure.
                        when (errorCode) {
                            "otpExpired", "mobileOtpNotMatched", "mobileOtpExpired" ->
                                Outcome.Failure("Invalid OTP", "The OTP entered is incorrect.", code, errorCode)
                            "wrongUsernameOrPassword" ->
                                Outcome.Failure("The phone number or password is invalid", "Please check and try again.", code, errorCode)
                            "paramValidationFailed" -> if (errorDetails.length() > 0) {
                                // Only the first detail decides the message, even when several
                                // fields failed.
                                val err = errorDetails.get(0).toString()
                                val errorField = JSONObject(err).getString("error_field")
                                when (errorField) {
                                    "otp" -> Outcome.Failure("Invalid OTP", "The OTP entered is incorrect.", code, errorCode)
                                    "refresh_token" -> Outcome.Failure("Session expired", JSONObject(err).getString("error_message"), code, errorCode, errorField)
                                    else -> Outcome.Failure("Error", JSONObject(err).getString("error_message"), code, errorCode)
                                }
                            } else {
                                Outcome.Failure("Error", errorMessage, code, errorCode)
                            }
                            "shopperExist" -> if (errorDetails.length() > 0) {
                                val errorFields : MutableList<String> = ArrayList()
                                for (i in 0 until errorDetails.length()) {
                                    val err = errorDetails.get(i).toString()
                                    errorFields.add(JSONObject(err).getString("error_field"))
                                }
                                // Fields are collected from every detail entry. Example:
                                // [{"error_field":"email"},{"error_field":"mobile"}] gives the
                                // combined message, while
                                // [{"error_field":"email"},{"error_field":"name"}] falls through
                                // to the first entry and gives "Email Already In Use".
                                if (errorFields.containsAll(listOf("mobile", "email"))) {
                                    Outcome.Failure("Phone Number and Email Already In Use", "Please use another number and email or try signing in instead.", code, errorCode)
                                } else {
                                    val err = errorDetails.get(0).toString()
                                    val errorField = JSONObject(err).getString("error_field")
                                    when (errorField) {
                                        "mobile" -> Outcome.Failure("Phone Number Already In Use.", "Please use another number or try signing in instead.", code, errorCode)
                                        "email" -> Outcome.Failure("Email Already In Use", "Please use another email or try signing in instead.", code, errorCode)
                                        else -> Outcome.Failure("Error encountered", JSONObject(err).getString("error_message"), code, errorCode)
                                    }
                                }
                            } else {
                                Outcome.Failure("Error", errorMessage, code, errorCode)
                            }
                            else -> {
                                // Unrecognised codes are logged under the parse tag but still
                                // reach the caller with the server's message.
                                Throwable(errorMessage).logError("parseProdigiousError")
                                Outcome.Failure("Error", errorMessage, code, errorCode)
                            }
                        }
                    } catch (e: Throwable) {
                        // This also catches failures inside the mapping, such as a detail entry
                        // without error_field, not only bad JSON.
                        e.logError("parseProdigiousError")
                        if (errorBody != "Canceled") {
                            SnapshotManager.logError(apiName, "$method $url", "$params", "$code", errorBody, DataRepository.accessToken.value ?: "", DataRepository.pushToken.value ?: "")
                        }
                        Snapshot.apiError(code, params, errorBody, "Unknown Error", functionName, apiName)
                        // localizedMessage may be null here and is passed on as it is.
                        Outcome.Failure("Unknown Error", e.localizedMessage, code)
                    }
                    outcome(failure)
                }else {
                    val coupon = response.body()
                    // A snapshot of the cached map's values, taken before the stores call; it is
                    // null when no coupons are cached, and then the cache is left untouched.
                    val coupons = DataRepository.coupons.value?.values?.toMutableList()
                    // The stores callback's second argument is ignored, so Success is reported
                    // even when the coupon body or the cache is null.
                    CRMGetCouponWalletStoresAPI.request(couponId){ stores, _ ->
                        coupons?.let {
                            coupon?.let {
                                coupon.participatingStores = stores
                                // Replaces the first cached coupon with the same id. A coupon that
                                // is not in the cache is not added, but the list is still saved.
                                for (coupons_index in 0 until coupons.count()) {
                                    if (coupons[coupons_index].id == coupon.id) {
                                        coupons[coupons_index] = coupon
                                        break
                                    }
                                }
                                // The list is assigned before saveData so that the save includes
                                // the refreshed coupon.
                                CRMManager.apiData.coupons = coupons
                                CRMManager.saveData()
                            }
                        }
                        outcome(Outcome.Success())
                    }
                }
            }
        }
        // The path comes from the shared params rather than couponId. enqueue returns at once, and
        // the result arrives through the callback.
        params.coupon_serial_no?.let { manager.api(it).enqueue(callback) }
    }

    // INTERFACE
    interface Interface{
        /**
         * Relative to the base URL of CRMManager.retrofit. Retrofit URL-encodes the serial into
         * the path segment.
         */
        @GET("v1/me/coupon_wallet/coupons/{coupon_serial_no}")
        fun api(@Path("coupon_serial_no") couponSerialNo : String) : Call<Coupon>
    }

    // PARAMETERS
    @Serializable
    data class Parameter (var coupon_serial_no : String?)
}
