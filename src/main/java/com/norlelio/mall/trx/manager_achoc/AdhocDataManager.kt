/*
 * Keeps the amenity listing in one singleton: it fetches the list over Retrofit, caches it as JSON
 * in the app cache directory and publishes it to DataRepository. A successful fetch stores the
 * amenities in apiData. Then saveData writes the file, and loadData reads it straight back and
 * pushes the result to the repository, so on this path the repository receives what round-tripped
 * through disk. Calling loadData on its own, such as at startup, publishes the last cached copy.
 * Failed calls are logged and turned into Outcome.Failure values for the caller's callback.
 */
package com.norlelio.mall.trx.manager_achoc

import com.norlelio.mall.trx.services.ServerConfig
import com.norlelio.common72.Snapshot
import com.norlelio.mall.trx.App
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.services.DataRepository
import com.norlelio.mall.trx.tools.logOnFailure
import com.norlelio.snapshot.SnapshotManager
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import java.io.File
import java.util.Date

object AdhocDataManager {

    /**
     * File name inside App.context.cacheDir, shared by saveData and loadData so that a write is
     * found by the next read.
     */
    private const val ADHOC_DATA_NAME = "datas_adhoc.json"

    /**
     * Date fields are read and written as RFC 3339 strings; nullSafe lets a null Date pass through
     * instead of failing.
     */
    private val moshi = Moshi.Builder()
        .add(KotlinJsonAdapterFactory()) //To support kotlin classes
        .add(
            Date::class.java,
            Rfc3339DateJsonAdapter().nullSafe()
        )
        .build()

    /**
     * Retrofit client for AdhocDataManagerService, resolved against ServerConfig.adhocBase and
     * decoded with the same Moshi instance.
     */
    private val adhocDataManager = Retrofit.Builder()
        .baseUrl(ServerConfig.adhocBase)
        .addConverterFactory(MoshiConverterFactory.create(moshi))
        .build()
        .create(AdhocDataManagerService::class.java)

    /**
     * Serialises the whole AdHocDataCollection for the cache file, so any field added to that
     * class is cached too.
     */
    private val jsonAdapter = moshi.adapter<AdHocDataCollection>(AdHocDataCollection::class.java)


    //----------------------------------------------------------------------------------------------
    //-------------------------------------- Variables ---------------------------------------------
    //----------------------------------------------------------------------------------------------


    internal var apiData = AdHocDataCollection()

    //----------------------------------------------------------------------------------------------
    //------------------------------ Local File System Storage -----------------------------------
    //----------------------------------------------------------------------------------------------


    //Save the ApiData for use on next app startup
    internal fun saveData() {

        // writeText overwrites the file whole, so the cache holds a single snapshot of apiData.
        val json = jsonAdapter.toJson(apiData)
        val file = File(App.context.cacheDir, ADHOC_DATA_NAME)
        file.writeText(json)

        //Reload from disk straight after writing, so the repository receives the saved data
        loadData()
    }

    //Attempt to load from the local data file, so we can use app until connectivity returns
    fun loadData() {
        val file = File(App.context.cacheDir, ADHOC_DATA_NAME)
        try {
            if (file.exists()) {
                // A null parse result makes !! throw, which the catch below absorbs, so apiData
                // keeps its previous value; a missing file is skipped the same way.
                apiData = jsonAdapter.fromJson(file.readText())!!
            }
        }
        catch (ex: Throwable) {
            //Read failures are ignored; the current data is kept
        }

        // Runs whether or not the read succeeded, so on a first launch with no file the repository
        // receives the default null amenities.
        updateRepo(apiData)
    }



    //----------------------------------------------------------------------------------------------
    //------------------------------------ API Interactivity -------------------------------------
    //----------------------------------------------------------------------------------------------
    fun getAmenitiesListing(callback: (Outcome) -> Unit) {

        // Asynchronous GET of the listing; Retrofit reports through exactly one of the two methods
        // below, and each of them invokes the caller's callback.
        adhocDataManager.getTutorials().enqueue(object : Callback<AmenityListingResult> {

            override fun onFailure(call: Call<AmenityListingResult>, t: Throwable) {

                // Network or conversion failures land here; the log carries the request method and
                // URL, the failure message and the current access and push token values, each an
                // empty string when absent.
                SnapshotManager.logError(
                    "GetAmenitiesListingAPI",
                    call.request().method + " " + call.request().url.toString(),
                    "null", "-",
                    t.localizedMessage ?: "",
                    DataRepository.accessToken.value ?: "",
                    DataRepository.pushToken.value ?: ""
                )

                callback(Outcome.Failure("Error", t.localizedMessage))
            }

            override fun onResponse(call: Call<AmenityListingResult>, response: Response<AmenityListingResult>) {

                // HTTP error codes and empty bodies both go through handleAPIError, e.g. a 404
                // with body {"detail":"Not found"} reaches the callback as Failure("Not found",
                // "404").
                if (!response.isSuccessful || response.body() == null) return callback(handleAPIError(response, call.request().url.toString(), "getData", "CMSDataManager"))
                apiData.amenities = response.body()!!.amenities
                saveData()
                // Reported after saveData has written, reloaded and published, so repository
                // observers already hold the new list.
                callback(Outcome.Success())
            }
        })
    }


    //----------------------------------------------------------------------------------------------
    //------------------------------------- Data Publishing --------------------------------------
    //----------------------------------------------------------------------------------------------

    // Pushes the amenities out to DataRepository
    private fun updateRepo(data: AdHocDataCollection) {
        DataRepository.amenitiesListing.value = data.amenities
    }


    //----------------------------------------------------------------------------------------------
    //------------------------------ Generic API Error Handling ----------------------------------
    //----------------------------------------------------------------------------------------------

    internal fun <T> handleAPIError(
        response: Response<T>,
        params: Any?,
        funcName: String,
        className: String
    ): Outcome.Failure {

        // A 401 gets a fixed message without reading the error body; every other code goes to
        // parseError.
        if (response.code() == 401) {
            logOnFailure(Throwable("You are not currently logged in. ErrorCode: 401"))
            Snapshot.apiError(
                response.code(),
                params,
                response,
                "You are not currently logged in. ErrorCode: 401",
                funcName,
                className
            )
            return Outcome.Failure("You are not currently logged in.")
        }

           else {
            // An error body can be consumed once, so the same string is reused for logging and
            // parsing.
            val body = response.errorBody()?.string()
            Snapshot.apiError(response.code(), params, response, body, funcName, className)
            logOnFailure(Throwable("handleAPIError: $body"))
            return parseError(body, response.code())
        }
    }

    private fun parseError(json: String?, responseCode: Int): Outcome.Failure {
        return try {
            // Expects a JSON object with a string detail field; a null body, non-JSON text or a
            // missing detail throws and falls back to, e.g., Unknown API Error: 500.
            val error = JSONObject(json!!).getString("detail")
            Outcome.Failure(error, responseCode.toString())
        } catch (ex: Throwable) {
            Outcome.Failure("Unknown API Error: $responseCode", responseCode.toString())
        }
    }


}
