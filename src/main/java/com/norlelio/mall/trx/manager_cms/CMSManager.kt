/*
 * Holds the CMS data in memory, persists it as JSON in the app's cache directory, and republishes
 * it into DataRepository. saveData writes apiData and then reloads it through loadData, so every
 * save also refreshes the repository. resetUserCache replaces apiData with an empty collection and
 * saves it. Favourite shops are kept only when their id is found in DataRepository.locations, so
 * locations must be filled before loading for favourites to appear.
 */
package com.norlelio.mall.trx.manager_cms

import com.melviren.trx.infrastructure.ApiClient
import com.melviren.trx.infrastructure.Serializer
import com.norlelio.mall.trx.App
import com.norlelio.mall.trx.services.DataRepository
import com.norlelio.mall.trx.services.ServerConfig
import com.norlelio.mall.trx.tools.showSimpleToast
import java.io.File

object CMSManager {
    /**
     * Renaming this leaves any existing cache file unread, so the data would start empty.
     */
    private const val CACHE_DATA_NAME = "cms_v001.json"

    /**
     * Every call made through this client passes through AuthInterceptor.
     */
    val client = ApiClient(ServerConfig.cmsBase, listOf(AuthInterceptor()))

    /**
     * One Moshi adapter serves both writing and reading the cache file.
     */
    private val jsonAdapter = Serializer.moshi.adapter(CMSDataCollection::class.java)
    /**
     * Starts as an empty collection; loadData and resetUserCache replace it as a whole.
     */
    var apiData = CMSDataCollection()

    /** An error as the CMS calls report it: title and detail reach the user, the code is the server's error_code. */
    data class GenericError(val errorTitle: String, val errorDetail: String, val errorCode: String)

    fun saveData() {
        // writeText overwrites the whole file with the current apiData.
        File(App.context.cacheDir, CACHE_DATA_NAME).writeText(jsonAdapter.toJson(apiData))
        loadData()
    }

    fun loadData() {
        val cacheFile = File(App.context.cacheDir, CACHE_DATA_NAME)
        // A missing file leaves apiData as it is. A parse error, or fromJson returning null (which
        // !! turns into an exception), shows a toast and also keeps the previous apiData; the
        // repository is refreshed from it in both cases.
        try {
            if (cacheFile.exists()) {
                apiData = jsonAdapter.fromJson(cacheFile.readText())!!
            }
        } catch (e: Throwable) {
            showSimpleToast("Cache parsing failed, please try again.", 1)
        }
        updateRepo(apiData)
    }

    fun resetUserCache() {
        apiData = CMSDataCollection()
        saveData()
    }

    private fun updateRepo(apiData: CMSDataCollection) {
        val locations = DataRepository.locations.value.orEmpty()
        // Each favourite id is looked up in locations, and unknown ids are dropped. For example,
        // ids a and b with only a known give a one-entry map.
        DataRepository.favouriteShops.value = apiData.favouritesShops.orEmpty().mapNotNull { id -> locations[id]?.let { id to it } }.toMap()
        // In these associateBy maps, items sharing a key collapse to the last one in the list.
        DataRepository.services.value = apiData.services.orEmpty().associateBy { it.id }
        DataRepository.bookings.value = apiData.bookings.orEmpty().associateBy { it.id }
        DataRepository.exclusiveEvents.value = apiData.events.orEmpty().associateBy { it.id }
        DataRepository.eventReservations.value = apiData.eventReservations.orEmpty().associateBy { it.id }
        DataRepository.recommendationToken.value = apiData.recommendationToken
        DataRepository.recommendation.value = apiData.recommendation
        DataRepository.recommendationHistory.value = apiData.recommendationHistory.orEmpty().associateBy { it.token }
        // Each vehicle number maps to itself, so duplicate numbers collapse to one entry.
        DataRepository.vehicleNumbers.value = apiData.vehicleNumbers.orEmpty().associateWith { it }
        DataRepository.activeTicket.value = apiData.activeTicket
        DataRepository.zonesAvailability.value = apiData.zonesAvailability.orEmpty().associateBy { it.code }
        DataRepository.specialZonesAvailability.value = apiData.specialZonesAvailability.orEmpty().associateBy { it.code }
    }
}
