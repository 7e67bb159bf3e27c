/*
 * Keeps one in-memory copy of the user's CRM data, persists it as JSON in the app cache directory,
 * and publishes it to DataRepository as maps keyed by id. saveData writes apiData and then calls
 * loadData, which re-reads the file and hands the result to updateRepo, so every save also
 * refreshes the repository. logout calls the logout and reset hooks of the snapshot, CMS and
 * preference stores, then empties this cache the same way. The object also builds the Retrofit
 * clients, and parseCRMError turns a CRM error body (error_message, error_details, error_code)
 * into an Outcome.Failure with a user-facing title and message.
 */
package com.norlelio.mall.trx.manager_crm

import com.norlelio.mall.trx.services.ServerConfig
import com.norlelio.mall.trx.App
import com.norlelio.mall.trx.manager_cms.CMSManager
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.services.DataRepository
import com.norlelio.mall.trx.services.SharedPreferences
import com.norlelio.mall.trx.tools.CustomDateAdapter
import com.norlelio.mall.trx.tools.logError
import com.norlelio.mall.trx.tools.refreshFirebaseToken
import com.norlelio.mall.trx.tools.showSimpleToast
import com.norlelio.snapshot.SnapshotManager
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import kotlinx.coroutines.sync.Semaphore
import okhttp3.OkHttpClient
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import java.io.File
import java.util.Date

object CRMManager {
    /**
     * One permit, so at most one coroutine holding it runs at a time; nothing in this object
     * acquires it itself.
     */
    val semaphore = Semaphore(1)
    var retryCount = 0

    private const val CACHE_DATA_NAME = "crm_v001.json"

    /**
     * Two clients are kept so that calls built from retrofitRefreshToken pass through
     * RefreshTokenInterceptor instead of AuthInterceptor.
     */
    private val httpClient = OkHttpClient
        .Builder()
        .addInterceptor(AuthInterceptor())
        .build()
    private val httpClientRefreshToken = OkHttpClient
        .Builder()
        .addInterceptor(RefreshTokenInterceptor())
        .build()

    /**
     * Moshi consults adapters in the order they are added, so for Date fields the
     * CustomDateAdapter registered first is the one used for network JSON; nullSafe lets a JSON
     * null map to a null Date.
     */
    val moshi: Moshi = Moshi
        .Builder()
        .add(KotlinJsonAdapterFactory())
        .add(Date::class.java, CustomDateAdapter().nullSafe())
        .add(Date::class.java, Rfc3339DateJsonAdapter().nullSafe())
        .build()

    /** Moshi used for the local cache file. */
    private val moshiData: Moshi = Moshi
        .Builder()
        .add(KotlinJsonAdapterFactory())
        .add(Date::class.java, Rfc3339DateJsonAdapter().nullSafe())
        .build()

    /**
     * Built when CRMManager is first touched, so ServerConfig.crmBase is read once at that moment;
     * both Retrofit instances share the same Moshi converter.
     */
    val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(ServerConfig.crmBase)
        .client(httpClient)
        .addConverterFactory(MoshiConverterFactory.create(moshi))
        .build()
    val retrofitRefreshToken: Retrofit = Retrofit.Builder()
        .baseUrl(ServerConfig.crmBase)
        .client(httpClientRefreshToken)
        .addConverterFactory(MoshiConverterFactory.create(moshi))
        .build()

    /**
     * Uses moshiData rather than moshi, so the cache file is written and read with RFC 3339 dates
     * only.
     */
    private val jsonAdapter = moshiData.adapter(CRMData::class.java)
    /**
     * Starts as an empty CRMData until loadData finds a cache file; resetUserCache replaces it
     * with a new empty instance.
     */
    var apiData = CRMData()

    /**
     * Overwrites the whole cache file; a write failure is not caught here and propagates to the
     * caller.
     */
    fun saveData() {
        val json = jsonAdapter.toJson(apiData)
        val cacheFile = File(App.context.cacheDir, CACHE_DATA_NAME)
        cacheFile.writeText(json)
        // Re-reading the file just written runs updateRepo, so the repository reflects the saved
        // data; without this step saving would leave DataRepository stale.
        loadData()
    }

    /**
     * A missing file leaves apiData as it is, so the first call in a fresh install publishes the
     * empty CRMData.
     */
    fun loadData() {
        val cacheFile = File(App.context.cacheDir, CACHE_DATA_NAME)
        try {
            if (cacheFile.exists()) {
                // The non-null assertion throws if the file holds JSON null; that case, like any
                // parse error, lands in the catch.
                apiData = jsonAdapter.fromJson(cacheFile.readText())!!
            }
        } catch (e: Throwable) {
            // On failure apiData keeps its previous value, and the damaged file stays in place
            // until the next saveData.
            showSimpleToast("Cache parsing failed, please try again.", 1)
        }

        // Runs whether or not the file was read, publishing whatever apiData currently holds.
        updateRepo(apiData)
    }

    /**
     * parseCRMError reads accessToken from DataRepository, so it sees the stored token only after
     * this has run.
     */
    fun loadLoginData() {
        DataRepository.isLoggedIn.value = SharedPreferences.isLoggedIn()
        DataRepository.accessToken.value = SharedPreferences.getAccessToken()
        DataRepository.refreshToken.value = SharedPreferences.getRefreshToken()
        DataRepository.shopperId.value = SharedPreferences.getShopperId()
    }

    /**
     * resetUserCache runs before SharedPreferences.clear and DataRepository.resetUserData; it
     * saves an empty CRMData and republishes it through updateRepo.
     */
    fun logout() {
        com.norlelio.common72.Snapshot.logout()
        SnapshotManager.logout()
        CMSManager.resetUserCache()
        resetUserCache()
        SharedPreferences.clear()
        DataRepository.resetUserData()
        refreshFirebaseToken {}
    }

    /**
     * Saving the empty object overwrites the cache file, so a later loadData cannot bring back the
     * previous user's data.
     */
    private fun resetUserCache() {
        apiData = CRMData()
        saveData()
    }

    /**
     * associateBy builds insertion-ordered maps, so sorting before keying fixes iteration order;
     * with a duplicate id the later element replaces the value but the key keeps its first
     * position.
     */
    private fun updateRepo(apiData: CRMData) {
        val membership = apiData.membership
        val profile = apiData.profile
        val pdpaConsent = apiData.PDPAConsent
        // Example: notification a dated day 1 and b dated day 5 give a map iterating b then a.
        val notifications = apiData.notifications.sortedByDescending { it.notificationDate }
            .associateBy { it.id }
        val receipts = apiData.receipts.associateBy { it.id }
        // Wraps each receipt with its resubmissions and latest version, orders by the latest
        // version's date, newest first, and keys by the original receipt's id.
        val nestedReceipts =
            apiData.receipts.map { NestedReceipt(it, it.allResubmissions, it.latestReceipt) }
                .sortedByDescending { it.latestReceipt.date }.associateBy { it.originalReceipt.id }
        val stores = apiData.stores.associateBy { it.id }
        val paymentTypes = apiData.paymentTypes.associateBy { it.id }
        val catalogues = apiData.catalogues.associateBy { it.id }
        val coupons = apiData.coupons
        val vouchers = apiData.vouchers
        // Coupons come first and vouchers after, so if two Rewards share an id in the map built
        // below, the voucher's value wins.
        val rewards = (coupons.map { Reward(it) } + vouchers.map { Reward(it) })
        // Coupon and voucher transactions are merged into one map, newest first by date and keyed
        // by transaction id.
        val rewardTransactions =
            (apiData.couponTransactions.map { Transaction(it) } + apiData.voucherTransactions.map {
                Transaction(
                    it
                )
            }).sortedByDescending { it.date }.associateBy { it.id }

        DataRepository.membership.value = membership
        DataRepository.profile.value = profile
        DataRepository.PDPAConsent.value = pdpaConsent
        DataRepository.notifications.value = notifications
        DataRepository.receipts.value = receipts
        DataRepository.nestedReceipts.value = nestedReceipts
        DataRepository.stores.value = stores
        DataRepository.paymentTypes.value = paymentTypes
        DataRepository.catalogues.value = catalogues
        DataRepository.coupons.value = coupons.associateBy { it.id }
        DataRepository.vouchers.value = vouchers.associateBy { it.id }
        DataRepository.rewards.value = rewards.associateBy { it.id }
        DataRepository.rewardTransactions.value = rewardTransactions
    }

    /**
     * A member extension, so it can only be called where CRMManager is the dispatch receiver, such
     * as inside this object or a with(CRMManager) block.
     */
    fun <T> Response<T>.parseCRMError(apiName: String, params: Any?, funcName: String = ""): Outcome.Failure {
        val httpCode = this.code()
        // string() reads and closes the body, so the body cannot be read again from this response
        // afterwards.
        val errorRaw = this.errorBody()?.string() ?: ""
        val method = this.raw().request.method
        val url = this.raw().request.url.toString()
        try {
            //General errorDetails
            val errorMessage = JSONObject(errorRaw).getString("error_message")
            // isNull is true both when error_details is missing and when it is JSON null; either
            // way an empty array is used.
            val errorDetailList =
                if (JSONObject(errorRaw).isNull("error_details"))
                    JSONArray()
                else
                    JSONObject(errorRaw).getJSONArray("error_details")

            // Cancelled requests are not reported
            if (errorRaw != "Canceled") {
                try {
                    SnapshotManager.logError(
                        apiName = apiName,
                        method = "$method $url",
                        params = params.toString(),
                        httpCode = httpCode.toString(),
                        errorBody = errorRaw,
                        accessToken = DataRepository.accessToken.value ?: "",
                        pushToken = DataRepository.pushToken.value ?: "",
                    )
                } catch (e: Throwable) {
                    throw e
                }
            }

            // Reported for every parsed error, whatever the logging check above decided.
            com.norlelio.common72.Snapshot.apiError(
                httpCode,
                params,
                errorRaw,
                errorMessage,
                funcName,
                apiName,
            )

            // A missing error_code throws here after both reports above have run, so the catch
            // branch reports the same error again.
            when (JSONObject(errorRaw).getString("error_code")) {
                "otpExpired" -> {
                    // otpExpired, mobileOtpNotMatched and mobileOtpExpired all produce this same
                    // Invalid OTP message.
                    return Outcome.Failure(
                        "Invalid OTP",
                        "The OTP entered is incorrect.",
                        httpCode, JSONObject(errorRaw).getString("error_code")
                    )
                }

                "wrongUsernameOrPassword" -> {
                    return Outcome.Failure(
                        "The phone number or password is invalid",
                        "Please check and try again.",
                        httpCode, JSONObject(errorRaw).getString("error_code")
                    )
                }

                "paramValidationFailed" -> {
                    // Only the first detail is examined; any further details are ignored.
                    if (errorDetailList.length() > 0) {
                        val errorRaw2 = errorDetailList.get(0).toString()

                        return when (JSONObject(errorRaw2).getString("error_field")) {
                            "otp" -> {
                                Outcome.Failure(
                                    "Invalid OTP",
                                    "The OTP entered is incorrect.",
                                    httpCode, JSONObject(errorRaw).getString("error_code")
                                )
                            }

                            "refresh_token" -> {
                                // The only result that also passes the detail's error_field.
                                Outcome.Failure(
                                    "Session expired",
                                    JSONObject(errorRaw2).getString("error_message"),
                                    httpCode, JSONObject(errorRaw).getString("error_code"), JSONObject(errorRaw2).getString("error_field")
                                )
                            }

                            else -> {
                                Outcome.Failure(
                                    "Error",
                                    JSONObject(errorRaw2).getString("error_message"),
                                    httpCode, JSONObject(errorRaw).getString("error_code")
                                )
                            }
                        }
                    } else {
                        // With no details, the top-level error_message is shown.
                        return Outcome.Failure(
                            "Error",
                            errorMessage,
                            httpCode, JSONObject(errorRaw).getString("error_code")
                        )
                    }
                }

                "shopperExist" -> {
                    // Collects the error_field of every detail so that the combined check below
                    // sees all of them.
                    if (errorDetailList.length() > 0) {
                        val errorDetailFields: MutableList<String> = ArrayList()
                        for (i in 0 until errorDetailList.length()) {
                            val errorRaw2 = errorDetailList.get(i).toString()
                            val errorField = JSONObject(errorRaw2).getString("error_field")
                            errorDetailFields.add(errorField)
                        }

                        // Order doesn't matter: details [email, mobile] give the combined message,
                        // while [email] alone falls through to the email case.
                        if (errorDetailFields.containsAll(listOf("mobile", "email"))) {
                            return Outcome.Failure(
                                "Phone Number and Email Already In Use",
                                "Please use another number and email or try signing in instead.",
                                httpCode, JSONObject(errorRaw).getString("error_code")
                            )
                        }

                        // Otherwise the first detail decides; for example [mobile, name] gives the
                        // phone-number message.
                        val errorRaw2 = errorDetailList.get(0).toString()

                        return when (JSONObject(errorRaw2).getString("error_field")) {
                            "mobile" -> {
                                Outcome.Failure(
                                    "Phone Number Already In Use.",
                                    "Please use another number or try signing in instead.",
                                    httpCode, JSONObject(errorRaw).getString("error_code")
                                )
                            }

                            "email" -> {
                                Outcome.Failure(
                                    "Email Already In Use",
                                    "Please use another email or try signing in instead.",
                                    httpCode, JSONObject(errorRaw).getString("error_code")
                                )
                            }

                            else -> {
                                Outcome.Failure(
                                    "Error encountered",
                                    JSONObject(errorRaw2).getString("error_message"),
                                    httpCode, JSONObject(errorRaw).getString("error_code")
                                )
                            }
                        }
                    } else {
                        return Outcome.Failure(
                            "Error",
                            errorMessage,
                            httpCode, JSONObject(errorRaw).getString("error_code")
                        )
                    }
                }

                "mobileOtpNotMatched" -> {
                    return Outcome.Failure(
                        "Invalid OTP",
                        "The OTP entered is incorrect.",
                        httpCode, JSONObject(errorRaw).getString("error_code")
                    )
                }

                "mobileOtpExpired" -> {
                    return Outcome.Failure(
                        "Invalid OTP",
                        "The OTP entered is incorrect.",
                        httpCode, JSONObject(errorRaw).getString("error_code")
                    )
                }

                else -> {
                    // Unrecognized codes are logged and returned with the server's own message.
                    Throwable(errorMessage).logError("parseProdigiousError")
                    return Outcome.Failure(
                        "Error",
                        errorMessage,
                        httpCode, JSONObject(errorRaw).getString("error_code")
                    )
                }
            }
        } catch (e: Throwable) {
            // Catches JSON errors as well as a logging failure rethrown from the try block; in
            // that case SnapshotManager.logError is called again here.
            e.logError("parseProdigiousError")

            if (errorRaw != "Canceled") {
                SnapshotManager.logError(
                    apiName = apiName,
                    method = "$method $url",
                    params = params.toString(),
                    httpCode = httpCode.toString(),
                    errorBody = errorRaw,
                    accessToken = DataRepository.accessToken.value ?: "",
                    pushToken = DataRepository.pushToken.value ?: "",
                )
            }

            com.norlelio.common72.Snapshot.apiError(
                httpCode,
                params,
                errorRaw,
                "Unknown Error",
                funcName,
                apiName,
            )

            // This result carries no error code, and localizedMessage may be null.
            return Outcome.Failure(
                "Unknown Error",
                e.localizedMessage,
                httpCode
            )
        }
    }
}
