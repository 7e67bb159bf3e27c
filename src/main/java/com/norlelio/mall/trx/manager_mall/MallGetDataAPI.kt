/*
 * Fetches the mall data document over Retrofit and reports the result through the caller's
 * callback. request() builds the call from the shared Retrofit instance and enqueues it. A usable
 * body is stored in MallManager.apiData and persisted with MallManager.saveData();
 * DataRepository.isMallDataRefreshed is then set before Outcome.Success is delivered. Transport
 * failures and error responses are logged together with the current access and push tokens, and
 * are delivered as Outcome.Failure. Each branch calls the callback once.
 */
package com.norlelio.mall.trx.manager_mall

import com.norlelio.common72.Snapshot
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.services.DataRepository
import com.norlelio.mall.trx.tools.logError
import com.norlelio.snapshot.SnapshotManager
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.http.GET

/**
 * API
 */
object MallGetDataAPI {

    /**
     * The service proxy is created once, on first access to this object, from the shared
     * MallManager.retrofit instance.
     */
    private val manager  = MallManager.retrofit.create(Interface::class.java)
    private val apiName = MallGetDataAPI::class.java.simpleName

    /*
    * API interface
     */
    interface Interface {
        @GET("api/medias/site/trx/map/cache/data.json")
        fun api(): Call<AbuzzDataCollection>
    }

    @Serializable
    data class Parameter(val query: String)

    // Request
    fun request(outcome: (Outcome) -> Unit) {
        /**
         * The method name at stack-trace index 2 is passed to Snapshot.apiError as the path value.
         * It is read on the calling thread, before the call is enqueued.
         */
        val urlPath     = Thread.currentThread().stackTrace[2].methodName
        val request     = manager.api()
        request.enqueue(object : Callback<AbuzzDataCollection> {

            override fun onFailure(call: Call<AbuzzDataCollection>, t: Throwable) {
                val errorMessage = t.localizedMessage ?: t.toString()
                //Output
                SnapshotManager.logError(apiName, "${call.request().method} ${call.request().url}", "null", "-", errorMessage, (DataRepository.accessToken.value?:""), (DataRepository.pushToken.value?:""))
                outcome(Outcome.Failure("Error", errorMessage))
            }

            override fun onResponse(call: Call<AbuzzDataCollection>, response: Response<AbuzzDataCollection>) {
                // A 2xx status with a null body is handled in the error branch, not as a success.
                if (response.isSuccessful && response.body() != null) {
                    // On Success
                    MallManager.apiData = response.body()!!
                    // apiData is assigned before saveData() runs, so the save works on the new
                    // body.
                    MallManager.saveData()
                    // Notify
                    DataRepository.isMallDataRefreshed.value = true
                    // Output
                    outcome(Outcome.Success())
                } else {
                    // On Error
                    val responseCode    = response.code()
                    var errorDescription: String
                    outcome(
                        try {
                            // A successful status can only reach this line with a null body.
                            // Encoding null gives a JSON null, so the jsonObject lookup below
                            // throws and the catch branch reports the response.
                            val responseJson = if(response.isSuccessful){//if successful
                                Json.encodeToJsonElement(response.body())
                            }else{//If detailed error
                                // A missing error body becomes an empty string. Decoding it
                                // throws, which also leads to the catch branch.
                                Json.decodeFromString<JsonElement>(response.errorBody()?.string()?:"")
                            }
                            //Get Description
                            errorDescription = responseJson.jsonObject["errors"].toString()
                            //Log
                            SnapshotManager.logError(apiName, "${response.raw().request.method} ${response.raw().request.url}", "null", responseCode.toString(), responseJson.toString(), (DataRepository.accessToken.value?:""), (DataRepository.pushToken.value?:""))
                            //Report
                            Snapshot.apiError(responseCode,null, errorDescription, "", urlPath, apiName)
                            Throwable(errorDescription).logError("parseProdigiousError")
                            //Output
                            Outcome.Failure("Error", errorDescription, responseCode)
                        } catch (e: Throwable) {
                            //Log
                            SnapshotManager.logError(apiName, "${response.raw().request.method} ${response.raw().request.url}", "null", responseCode.toString(), response.errorBody().toString(), (DataRepository.accessToken.value?:""), (DataRepository.pushToken.value?:""))
                            //Report
                            Snapshot.apiError(responseCode,null, "", "Unknown error", urlPath, apiName)
                            e.logError("parseProdigiousError")
                            // This result carries the exception message, so it does not contain
                            // any text taken from the response.
                            Outcome.Failure( "Unknown Error", e.localizedMessage, responseCode)
                        }
                    )
                }
            }
        })
    }
}
