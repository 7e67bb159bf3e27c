/*
 * Fetches the stores that take part in one catalogue from the CRM backend and merges them into the
 * cached catalogue list. request turns params into query pairs, sends the call asynchronously, and
 * reports through the outcome callback exactly once on every path. A successful reply replaces the
 * matching catalogue with a copy that carries the stores, then persists the list through
 * CRMManager. An error reply has its JSON body parsed into a user-facing Outcome.Failure, with
 * logging to SnapshotManager and Snapshot. The shared, mutable params is read when the query is
 * built and again in every log line, at the time the callback runs.
 */
package com.norlelio.mall.trx.manager_crm.api

import com.norlelio.common72.Snapshot
import com.norlelio.mall.trx.manager_crm.CRMManager
import com.norlelio.mall.trx.manager_crm.Catalogue
import com.norlelio.mall.trx.manager_crm.Store
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.services.DataRepository
import com.norlelio.mall.trx.tools.logError
import com.norlelio.mall.trx.tools.toQueryMap
import com.norlelio.snapshot.SnapshotManager
import com.squareup.moshi.JsonAdapter
import kotlinx.serialization.Serializable
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.QueryMap

object CRMGetCatalogueStoresAPI {
    /**
     * Runtime simple name of this object, passed as the tag in every log call below.
     */
    private val apiName: String = this::class.java.simpleName
    private val manager: Interface = CRMManager.retrofit.create(Interface::class.java)
    private val adapter: JsonAdapter<Parameter> = CRMManager.moshi.adapter(Parameter::class.java)
    /**
     * Public and mutable, so callers can change the page size before calling request; it defaults
     * to 1000 items per page.
     */
    var params : Parameter = Parameter(1000)

    fun request(catalogueId: String, outcome: (Outcome) -> Unit) {
        // Captured now because the callbacks run later on another stack. Index 2 skips
        // getStackTrace and request itself, normally leaving request's caller.
        val fnName = Thread.currentThread().stackTrace[2].methodName

        // The Moshi adapter writes params as JSON, which toQueryMap turns into query pairs, so
        // Parameter's property names become query keys such as per_page=1000.
        manager.api(catalogueId, adapter.toJson(params).toQueryMap()).enqueue(object : Callback<Result> {
            override fun onFailure(call: Call<Result>, t: Throwable) {
                SnapshotManager.logError(
                    apiName,
                    "${call.request().method} ${call.request().url}",
                    "$params",
                    "-",
                    t.localizedMessage ?: "",
                    DataRepository.accessToken.value ?: "",
                    DataRepository.pushToken.value ?: ""
                )
                // The detail may be null when the throwable has no message; it is passed on as is.
                outcome(Outcome.Failure("Error", t.localizedMessage))
            }

            override fun onResponse(call: Call<Result>, response: Response<Result>) {
                if (response.isSuccessful) {
                    val cat : Result? = response.body()

                    // This is null when no catalogues are cached and -1 when none has this id. It
                    // indexes values in the same order toMutableList uses on the next line, so the
                    // two positions line up.
                    val index: Int? = DataRepository.catalogues.value?.values?.indexOfFirst { it.id == catalogueId }
                    val cats: MutableList<Catalogue>? = DataRepository.catalogues.value?.values?.toMutableList()

                    // Success is reported even when nothing was merged, for example when the
                    // catalogue is not cached or the body is null.
                    if (index != null && index != -1 && !cats.isNullOrEmpty()) {
                        cat?.let {
                            // A new Catalogue with the stores, so observers of DataRepository
                            // see a changed object and redraw.
                            cats[index] = cats[index].copy(participatingStores = it.data)
                            // The updated list goes to CRMManager.apiData and is persisted by
                            // saveData; DataRepository is not written directly here.
                            CRMManager.apiData.catalogues = cats
                            CRMManager.saveData()
                        }
                        outcome(Outcome.Success())
                    } else {
                        outcome(Outcome.Success())
                    }
                } else {
                    val code = response.code()
                    // The error body can be read only once, so it is kept as a string and parsed
                    // again by each JSONObject below.
                    val errorBody = response.errorBody()?.string() ?: ""
                    val method = response.raw().request.method
                    val url = response.raw().request.url.toString()

                    // Maps the error body's error_code / error_details to a user-facing failure
                    val failure = try {
                        // Throws when the body is not JSON or lacks error_message; the catch below
                        // then builds an "Unknown Error" failure.
                        val errorMessage = JSONObject(errorBody).getString("error_message")
                        // isNull is true both for a JSON null and for a missing key, so either
                        // case yields an empty array.
                        val errorDetails = if (JSONObject(errorBody).isNull("error_details")) {
                            JSONArray()
                        } else {
                            JSONObject(errorBody).getJSONArray("error_details")
                        }
                        // Read before logging, so a missing code is logged once, by the catch.
                        val errorCode = JSONObject(errorBody).getString("error_code")
                        // A body of exactly "Canceled" skips the SnapshotManager log, but
                        // Snapshot.apiError below still records it.
                        if (errorBody != "Canceled") {
                            SnapshotManager.logError(
                                apiName,
                                "$method $url",
                                "$params",
                                "$code",
                                errorBody,
                                DataRepository.accessToken.value ?: "",
                                DataRepository.pushToken.value ?: ""
                            )
                        }
                        Snapshot.apiError(code, params, errorBody, errorMessage, fnName, apiName)

                        when (errorCode) {
                            "otpExpired", "mobileOtpNotMatched", "mobileOtpExpired" ->
                                Outcome.Failure("Invalid OTP", "The OTP entered is incorrect.", code, errorCode)
                            "wrongUsernameOrPassword" ->
                                Outcome.Failure("The phone number or password is invalid", "Please check and try again.", code, errorCode)
                            "paramValidationFailed" -> if (errorDetails.length() > 0) {
                                // Only the first detail decides the message. For example,
                                // error_field "refresh_token" yields "Session expired" and carries
                                // the field name in the failure.
                                val err = errorDetails.get(0).toString()
                                when (val field = JSONObject(err).getString("error_field")) {
                                    "otp" -> Outcome.Failure("Invalid OTP", "The OTP entered is incorrect.", code, errorCode)
                                    "refresh_token" -> Outcome.Failure("Session expired", JSONObject(err).getString("error_message"), code, errorCode, field)
                                    else -> Outcome.Failure("Error", JSONObject(err).getString("error_message"), code, errorCode)
                                }
                            } else {
                                Outcome.Failure("Error", errorMessage, code, errorCode)
                            }
                            "shopperExist" -> if (errorDetails.length() > 0) {
                                // Every detail's field is collected. With fields ["mobile",
                                // "email"] the combined message is shown, while ["email"] alone
                                // falls through to the email message.
                                val fields = mutableListOf<String>()
                                for (i in 0 until errorDetails.length()) {
                                    val err = errorDetails.get(i).toString()
                                    fields.add(JSONObject(err).getString("error_field"))
                                }
                                if (fields.containsAll(listOf("mobile", "email"))) {
                                    Outcome.Failure("Phone Number and Email Already In Use", "Please use another number and email or try signing in instead.", code, errorCode)
                                } else {
                                    // When fields are present but not both mobile and email, the
                                    // first entry alone picks the message.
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
                            else -> {
                                // An unrecognised error_code is logged as an error so it can be
                                // noticed, and its server message is shown unchanged.
                                Throwable(errorMessage).logError("parseProdigiousError")
                                Outcome.Failure("Error", errorMessage, code, errorCode)
                            }
                        }
                    } catch (e: Throwable) {
                        // Reached when the body is not JSON, lacks error_message or error_code, or
                        // a detail lacks error_field. The failure then has no errorCode.
                        e.logError("parseProdigiousError")
                        if (errorBody != "Canceled") {
                            SnapshotManager.logError(
                                apiName,
                                "$method $url",
                                "$params",
                                "$code",
                                errorBody,
                                DataRepository.accessToken.value ?: "",
                                DataRepository.pushToken.value ?: ""
                            )
                        }
                        Snapshot.apiError(code, params, errorBody, "Unknown Error", fnName, apiName)
                        Outcome.Failure("Unknown Error", e.localizedMessage, code)
                    }
                    outcome(failure)
                }
            }
        })
    }

    /**
     * Serialized through the Moshi adapter in request, so its property name is the query key as
     * written.
     */
    @Serializable
    data class Parameter(
        var per_page: Int?
    )

    interface Interface {
        /**
         * The path is resolved against the base URL of CRMManager.retrofit, with catalogue_id
         * filled in from request's argument.
         */
        @GET("v1/catalogues/{catalogue_id}/stores")
        fun api(@Path("catalogue_id") catalogueId: String, @QueryMap params: Map<String, String>): Call<Result>
    }

    /**
     * The data list replaces the catalogue's participatingStores wholesale rather than being
     * merged with it.
     */
    data class Result(
        val data: List<Store>
    )
}
