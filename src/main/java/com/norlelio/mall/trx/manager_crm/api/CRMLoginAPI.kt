/*
 * Sends password-login and token-refresh requests to the CRM OAuth token endpoint through Retrofit
 * and keeps the returned tokens. Each request overload fills one of two shared, mutable Parameter
 * objects held by this singleton and enqueues an asynchronous call. On success it writes the
 * tokens (and, for password login, the shopper id and mobile number) to DataRepository and
 * SharedPreferences before invoking the outcome callback. Unsuccessful responses go through
 * parseProdigiousError, which reads the JSON error body, reports it to SnapshotManager and
 * Snapshot, and maps error codes to user-facing Outcome.Failure values.
 */
package com.norlelio.mall.trx.manager_crm.api

import com.norlelio.common72.Snapshot
import com.norlelio.common72.maskAll
import com.norlelio.common72.maskLast
import com.norlelio.mall.trx.manager_crm.CRMManager
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.services.DataRepository
import com.norlelio.mall.trx.services.SharedPreferences
import com.norlelio.mall.trx.tools.logError
import com.norlelio.snapshot.SnapshotManager
import kotlinx.serialization.Serializable
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

@Suppress("PropertyName")
object CRMLoginAPI {
    /**
     * Simple class name used as the tag in every error report and Snapshot call below.
     */
    private val apiName = this.javaClass.simpleName

    /**
     * Password login goes through CRMManager.retrofit, while refresh uses the separate
     * retrofitRefreshToken client declared further down, both built from the same Interface.
     */
    private val manager = CRMManager.retrofit.create(Interface::class.java)

    interface Interface {
        // Relative path, resolved against the base URL of whichever Retrofit instance created the
        // proxy.
        @POST("v2/oauth/token")
        fun api(@Body params: Parameter): Call<LoginResult>
    }

    @Serializable
    data class Parameter(
        val grant_type: String,
        var username : String?,
        var password: String?,
        var refresh_token: String?,
        val device_token_type: String,
        val device_token: String
    )

    /**
     * shopper_id arrives as an Int and is turned into a String wherever it is stored or logged.
     */
    data class LoginResult (
        val access_token: String,
        val refresh_token: String,
        val shopper_id: Int
    )

    /**
     * Shared login body; device_token is read once when the object is initialised, falling back to
     * an empty string if no push token exists yet, and is not refreshed by later requests.
     */
    val params = Parameter(
        grant_type = "password",
        username = null,
        password = null,
        refresh_token = null,
        device_token_type = "android",
        device_token = DataRepository.pushToken.value ?: ""
    )

    /** ---------------------- REFRESH TOKEN ---------------------- */
    private val refreshTokenManager = CRMManager.retrofitRefreshToken.create(Interface::class.java)

    /**
     * refresh_token starts null and is set on each refresh call before the request is enqueued.
     */
    internal val refreshTokenParams = Parameter(
        grant_type = "refresh_token",
        username = null,
        password = null,
        refresh_token = null,
        device_token_type = "android",
        device_token = DataRepository.pushToken.value ?: ""
    )

    /**
     * @outcome api Outcome
     */
    fun request(formattedNumber : String, password : String, outcome: (api: Outcome) -> Unit) {
        /**
         * Index 2 skips getStackTrace and this method, giving the caller's name; it is captured
         * here because the callbacks run later on a different stack.
         */
        val functionName = Thread.currentThread().stackTrace[2].methodName
        /**
         * The first character is dropped from the username only, e.g. "+15550001" is sent as
         * "15550001", while the full formattedNumber is what gets stored and logged.
         */
        params.username = formattedNumber.drop(1)
        params.password = password
        manager.api(params).enqueue(object : Callback<LoginResult> {
            override fun onFailure(call: Call<LoginResult>, t: Throwable) {
                val message = t.localizedMessage ?: ""
                // The password is masked in a copy for the report, so params itself keeps the real
                // value here.
                SnapshotManager.logError(apiName, "${call.request().method} ${call.request().url}", params.copy(password = params.password?.maskAll()).toString(),"-", message, DataRepository.accessToken.value ?: "", DataRepository.pushToken.value ?: "")
                outcome.invoke(
                    Outcome.Failure("Error", message)
                )
            }
            override fun onResponse(call: Call<LoginResult>, response: Response<LoginResult>) {
                // Both checks pass together, so body() is non-null inside this branch despite the
                // safe calls.
                if (response.isSuccessful && response.body() != null) {
                    val data = response.body()
                    DataRepository.accessToken.value = data?.access_token
                    DataRepository.refreshToken.value = data?.refresh_token
                    // e.g. shopper_id 42 is stored as "42"; the same conversion is repeated for
                    // SharedPreferences.
                    DataRepository.shopperId.value = data?.shopper_id.toString()
                    SharedPreferences.setAccessToken(data?.access_token)
                    SharedPreferences.setRefreshToken(data?.refresh_token)
                    SharedPreferences.setShopperId(data?.shopper_id.toString())
                    SharedPreferences.setMobileNo(formattedNumber)
                    // The logged-in flag is set only after tokens, shopper id and number are
                    // stored in both places.
                    DataRepository.isLoggedIn.value = true
                    SharedPreferences.setLoggedIn(true)
                    SnapshotManager.logLogin(
                        data?.access_token ?: "",
                        DataRepository.pushToken.value ?: ""
                        ,formattedNumber,
                        data?.shopper_id.toString()
                    )
                    // Only the last character of the number is masked for Snapshot.
                    Snapshot.login(
                        formattedNumber.maskLast(1),
                        data?.access_token ?: "-"
                    )
                    outcome.invoke(
                        Outcome.Success()
                    )
                } else {
                    // Unlike the failure path, this masks the password inside the shared params
                    // object, which keeps the masked value until the next login call overwrites
                    // it; !! holds because the password was assigned just before enqueueing.
                    params.password = params.password!!.maskAll()
                    outcome.invoke(
                        parseProdigiousError(
                            apiName = apiName,
                            params = params,
                            functionName = functionName,
                            response = response)
                    )
                }
            }
        })
    }

    /**
     * @outcome api Outcome
     */
    fun request(refreshToken: String, outcome: (api: Outcome, unauthorized: Boolean) -> Unit) {
        // Same caller lookup as in the login overload, passed on to the error report.
        val functionName = Thread.currentThread().stackTrace[2].methodName
        refreshTokenParams.refresh_token = refreshToken
        refreshTokenManager.api(refreshTokenParams).enqueue(object : Callback<LoginResult> {
            override fun onFailure(call: Call<LoginResult>, t: Throwable) {
                // Network failures are logged locally only, and report unauthorized as false so
                // the caller does not read them as a rejected refresh token.
                t.logError("onFailure")
                outcome.invoke(
                    Outcome.Failure(), false
                )
            }
            override fun onResponse(call: Call<LoginResult>, response: Response<LoginResult>) {
                if (response.isSuccessful && response.body() != null) {
                    val data = response.body()
                    DataRepository.accessToken.value = data?.access_token
                    DataRepository.refreshToken.value = data?.refresh_token
                    SharedPreferences.setAccessToken(data?.access_token)
                    SharedPreferences.setRefreshToken(data?.refresh_token)
                    // Refresh updates only the token pair and login flag; shopper id and mobile
                    // number keep their stored values.
                    DataRepository.isLoggedIn.value = true
                    SharedPreferences.setLoggedIn(true)
                    outcome.invoke(
                        Outcome.Success(), false
                    )
                } else {
                    // A masked copy goes to the error parser, so refreshTokenParams still holds
                    // the real token.
                    val errorOutcome = parseProdigiousError(
                        apiName = apiName,
                        params = refreshTokenParams.copy(refresh_token = refreshTokenParams.refresh_token?.maskAll()),
                        functionName = functionName,
                        response = response)
                    // unauthorized is true only when the parser tagged the failure with the
                    // refresh_token field, which happens for paramValidationFailed when the first
                    // error detail names that field.
                    outcome.invoke(errorOutcome, errorOutcome.errorField == "refresh_token")
                }
            }
        })
    }

    /**
     * Maps an error response of the CRM server to a [Outcome.Failure] and reports it.
     */
    private fun parseProdigiousError(
        apiName: String,
        params: Parameter,
        functionName: String,
        response: Response<LoginResult>
    ): Outcome.Failure {
        val code = response.code()
        // The error body is read once into a string and reused below, since an OkHttp body can be
        // consumed only once.
        val errorBody = response.errorBody()?.string() ?: ""
        val method = response.raw().request.method
        val url = response.raw().request.url.toString()
        // A body that is not JSON, or lacks error_message or error_code, throws and lands in the
        // catch block.
        return try {
            val errorMessage = JSONObject(errorBody).getString("error_message")
            // isNull is true for a missing key as well as a JSON null, so both cases give an empty
            // details array.
            val errorDetails = if (JSONObject(errorBody).isNull("error_details")) {
                JSONArray()
            } else {
                JSONObject(errorBody).getJSONArray("error_details")
            }
            val errorCode = JSONObject(errorBody).getString("error_code")
            if (errorBody != "Canceled") {
                SnapshotManager.logError(apiName, "$method $url", params.toString(), code.toString(), errorBody, DataRepository.accessToken.value ?: "", DataRepository.pushToken.value ?: "")
            }
            // Snapshot.apiError runs for every parsed error, in both this branch and the catch
            // block.
            Snapshot.apiError(code, params, errorBody, errorMessage, functionName, apiName)
            when (errorCode) {
                "otpExpired", "mobileOtpExpired", "mobileOtpNotMatched" ->
                    Outcome.Failure("Invalid OTP", "The OTP entered is incorrect.", code, errorCode)
                "wrongUsernameOrPassword" ->
                    Outcome.Failure("The phone number or password is invalid", "Please check and try again.", code, errorCode)
                "paramValidationFailed" -> {
                    // Only the first detail entry decides the message; e.g. details
                    // [{"error_field":"otp"}, ...] always yields "Invalid OTP".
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
                "shopperExist" -> {
                    if (errorDetails.length() > 0) {
                        val fields = mutableListOf<String>()
                        for (i in 0 until errorDetails.length()) {
                            val err = errorDetails.get(i).toString()
                            fields.add(JSONObject(err).getString("error_field"))
                        }
                        // containsAll checks every collected field, so ["email","mobile"] gives
                        // the combined message in either order.
                        if (fields.containsAll(listOf("mobile", "email"))) {
                            Outcome.Failure("Phone Number and Email Already In Use", "Please use another number and email or try signing in instead.", code, errorCode)
                        } else {
                            // Otherwise only the first entry decides, e.g. ["mobile","name"]
                            // yields the phone-number message.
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
                else -> {
                    // Unrecognised codes are also logged locally, then returned with the server's
                    // own error message.
                    Throwable(errorMessage).logError("parseProdigiousError")
                    Outcome.Failure("Error", errorMessage, code, errorCode)
                }
            }
        } catch (e: Throwable) {
            e.logError("parseProdigiousError")
            if (errorBody != "Canceled") {
                SnapshotManager.logError(apiName, "$method $url", params.toString(), code.toString(), errorBody, DataRepository.accessToken.value ?: "", DataRepository.pushToken.value ?: "")
            }
            Snapshot.apiError(code, params, errorBody, "Unknown Error", functionName, apiName)
            // This fallback passes no error code or field, only the HTTP code and the exception
            // message.
            Outcome.Failure("Unknown Error", e.localizedMessage, code)
        }
    }
}
