/*
 * Holds one in-memory mall data collection, writes it as JSON to the app cache directory, and
 * publishes it to DataRepository as maps keyed by id. saveData writes apiData to the cache file
 * and then calls loadData. loadData reads the file back into apiData when it exists, then hands
 * apiData to updateRepo. updateRepo builds announcements, offers, events, service types, filtered
 * categories and one title-sorted map of shop and service locations. The object also holds the
 * Moshi and Retrofit setup for the mall API, plus a Response extension that logs a failed call and
 * turns it into an Outcome.Failure.
 */
package com.norlelio.mall.trx.manager_mall

import com.norlelio.mall.trx.services.ServerConfig
import android.widget.Toast
import com.norlelio.common72.Snapshot
import com.norlelio.mall.trx.App
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.services.DataRepository
import com.norlelio.mall.trx.tools.CustomDateAdapter
import com.norlelio.mall.trx.tools.logError
import com.norlelio.mall.trx.tools.showSimpleToast
import com.norlelio.snapshot.SnapshotManager
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonObject
import okhttp3.OkHttpClient
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import java.io.File
import java.util.Date

object MallManager {
    private val httpClient = OkHttpClient.Builder()
        .addInterceptor { chain ->
            val request = chain.request().newBuilder().build()
            chain.proceed(request)
        }
        .build()

    /**
     * saveData and loadData both use this cache file name, so renaming it means an existing cache
     * is no longer found.
     */
    private const val CACHE_DATA_NAME: String = "mall_v001.json"

    /**
     * Used only for the cache file, with null-safe RFC 3339 dates. Network JSON goes through
     * moshiAPI with CustomDateAdapter, so the two date formats can differ.
     */
    val moshi: Moshi = Moshi.Builder()
        .add(KotlinJsonAdapterFactory())
        .add(Date::class.java, Rfc3339DateJsonAdapter().nullSafe())
        .build()

    val moshiAPI: Moshi = Moshi.Builder()
        .add(KotlinJsonAdapterFactory())
        .add(Date::class.java, CustomDateAdapter())
        .build()

    val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(ServerConfig.mallBase)
        .client(httpClient)
        .addConverterFactory(MoshiConverterFactory.create(moshiAPI))
        .build()

    /**
     * Built from moshi rather than moshiAPI, so the cache file always carries RFC 3339 dates.
     */
    private val jsonAdapter = moshi.adapter(AbuzzDataCollection::class.java)

    /**
     * Starts as an empty collection and keeps its last value whenever the cache file is missing or
     * fails to parse.
     */
    var apiData: AbuzzDataCollection = AbuzzDataCollection()

    /**
     * Matched against service type codes when building categories and against service types when
     * building locations.
     */
    private val servicesToExclude =
        listOf("walk", "lift", "stairs", "escalator", "escalatorup", "escalatordown", "travelator", "onewayramp", "ramp", "weight")
    /**
     * Services of these types show their service type title instead of their own title.
     */
    val servicesToShowList = listOf("atm_", "parking", "parkingfemale", "parkingdisabled", "parkinghybrid", "motorbike")

    fun saveData() {
        val jsonString = jsonAdapter.toJson(apiData)

        // Write the JSON string to a file
        val file = File(App.context.cacheDir, CACHE_DATA_NAME)
        file.writeText(jsonString)

        // Reading back the file just written makes apiData the parsed copy and refreshes the
        // repository.
        loadData()
    }

    fun loadData() {
        val file = File(App.context.cacheDir, CACHE_DATA_NAME)
        try {
            if (file.exists()) {
                // The !! throws if the file holds JSON null. That case is caught below like a
                // parse error, and apiData is left unchanged.
                apiData = jsonAdapter.fromJson(file.readText())!!
            }
        } catch (t: Throwable) {
            showSimpleToast("Cache parsing failed, please try again.", Toast.LENGTH_LONG)
        }
        // Runs even when there is no file or parsing failed, so the repository always reflects the
        // current apiData.
        updateRepo(apiData)
    }

    private fun updateRepo(apiData: AbuzzDataCollection) {
        // A list missing from the data becomes null in the repository, not an empty map.
        // associateBy keeps the sort order, and for a repeated id the later entry's value wins.
        val announcements = apiData.announcements?.filter { it.isAppData() }?.sortedBy { it.order }?.associateBy { it.id }
        val offers = apiData.offers?.sortedBy { it.order }?.associateBy { it.id }
        val events = apiData.events?.filter { it.isAppData }?.sortedBy { it.order }?.associateBy { it.id }
        // This map takes every poi, unlike the filtered location list built further down.
        val poiLocations = apiData.pois?.map {
            Location(
                type = LocationType.SHOP,
                id = it.id,
                cellId = it.cellId,
                geoId = it.geoId,
                title = it.title,
                phone = it.phone,
                categories = it.categories,
                code = it.id,
                tags = it.tags,
                groupId = it.groupId,
                description = it.description,
                logoUrl = it.logoUrl,
                bannerUrl = it.bannerUrl,
                contact = it.contact
            )
        }?.associateBy { it.id }
        DataRepository.announcements.value = announcements
        DataRepository.offers.value = offers
        DataRepository.events.value = events
        DataRepository.rawLocations.value = poiLocations

        val serviceTypes = apiData.serviceTypes?.associateBy { it.id }
        val servicesAndFacilities = apiData.services?.associateBy { it.id }
        DataRepository.serviceTypes.value = serviceTypes
        DataRepository.servicesAndFacilities.value = servicesAndFacilities

        // `== false` also drops categories with a null title. For a null title, `null == false` is
        // false, so the item is filtered out.
        val placeCategories = apiData.categories
            ?.filter { it.title?.startsWith("__") == false }
            ?: listOf()
        // Only parent service types not in the exclude list become categories. sortedBy puts null
        // titles first.
        val serviceCategories = apiData.serviceTypes
            ?.filter { it.isParent() && it.code !in servicesToExclude }
            ?: listOf()
        val categories = (placeCategories + serviceCategories)
            .sortedBy { it.title?.lowercase() }
            .associateBy { it.id }

        // Like the title check above, `== false` drops any poi whose categories list is null, as
        // well as ones tagged hidden_poi.
        val rawLocations: List<Location> = apiData.pois
            ?.filter { it.isParent }
            ?.filter { it.categories?.contains("hidden_poi") == false }
            ?.map {
                Location(
                    type = LocationType.SHOP,
                    id = it.id,
                    cellId = it.cellId,
                    geoId = it.geoId,
                    title = it.title,
                    phone = it.phone,
                    categories = it.categories,
                    code = it.id,
                    tags = it.tags,
                    groupId = it.groupId,
                    description = it.description,
                    logoUrl = it.logoUrl,
                    bannerUrl = it.bannerUrl,
                    contact = it.contact
                )
            }
            ?: listOf()
        // `!= true` keeps services whose tags are null, the opposite null handling from poi
        // categories.
        val services: List<Location> = apiData.services
            ?.filter { it.type !in servicesToExclude }
            ?.filter { it.tags?.contains("__HIDDEN-POI") != true }
            ?.map {
                val title = if (it.type in servicesToShowList) {
                    it.getServiceTypeTitle()
                } else {
                    it.title
                }
                // Gives a category list that is either the single parent id or empty.
                val catIds = listOfNotNull(it.getServiceTypeParent())
                Location(
                    type = LocationType.SERVICE,
                    id = it.id,
                    cellId = it.cellId,
                    geoId = it.geoId,
                    title = title,
                    phone = it.phone,
                    categories = catIds,
                    code = it.type,
                    logoUrl = it.getLogoUrl()
                )
            }
            ?: listOf()
        // If a shop and a service share an id, the service entry, coming later, replaces the shop
        // in the map.
        val locations = (rawLocations + services)
            .sortedBy { it.title?.lowercase() }
            .associateBy { it.id }

        DataRepository.locations.value = locations
        DataRepository.categories.value = categories
    }

    /**
     * reified T lets Json.encodeToJsonElement find a serializer for the body type at compile time.
     * As a member extension, it is callable inside MallManager or with MallManager as receiver.
     */
    inline fun <reified T> Response<T>.parseAbuzzError(apiName: String, params: Any?, funcName: String = ""): Outcome.Failure {
        val statusCode = this.code()
        val method = this.raw().request.method
        val url = this.raw().request.url.toString()
        val json: JsonElement
        return try {
            // For a successful response, the body itself is encoded and then searched for an
            // "errors" field.
            json = if (this.isSuccessful) {
                Json.encodeToJsonElement(this.body())
            } else {
                // A missing error body becomes an empty string, which fails to decode and lands in
                // the catch branch.
                val errorJsonErString = this.errorBody()?.string() ?: ""
                Json.decodeFromString<JsonElement>(errorJsonErString)
            }

            // jsonObject throws for non-object JSON. A missing "errors" key gives null, which
            // becomes the text "null".
            val message: String = json.jsonObject["errors"].toString()

            SnapshotManager.logError(
                apiName,
                "$method $url",
                "$params",
                "$statusCode",
                json.toString(),
                DataRepository.accessToken.value ?: "",
                DataRepository.pushToken.value ?: ""
            )
            Snapshot.apiError(
                statusCode = statusCode,
                params = params,
                apiError = message,
                apiResponse = "",
                apiName = apiName,
                funcName = funcName
            )
            Throwable(message).logError("parseProdigiousError")
            Outcome.Failure("Error", message, statusCode)
        } catch (t: Throwable) {
            // Any failure while decoding or logging above ends here with the same status and URL
            // context.
            SnapshotManager.logError(
                apiName,
                "$method $url",
                "$params",
                "$statusCode",
                "${errorBody()}",
                DataRepository.accessToken.value ?: "",
                DataRepository.pushToken.value ?: ""
            )
            Snapshot.apiError(
                statusCode = statusCode,
                params = params,
                apiError = "",
                apiResponse = "Unknown error",
                apiName = apiName,
                funcName = funcName
            )
            t.logError("parseProdigiousError")
            // localizedMessage may be null, so the failure message can be null.
            Outcome.Failure("Unknown Error", t.localizedMessage, statusCode)
        }
    }
}
