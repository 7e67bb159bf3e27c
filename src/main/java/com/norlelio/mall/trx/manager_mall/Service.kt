/*
 * Holds one mall service as deserialized data and works out its display values when read. Type
 * title, parent and logo come from matching the type code against DataRepository's service types,
 * so they are null when that map is null or nothing matches.
 */
package com.norlelio.mall.trx.manager_mall

import com.norlelio.mall.trx.services.DataRepository
import com.squareup.moshi.Json
import kotlinx.serialization.Serializable

@Serializable
data class Service(
    val tags: List<String>?,
    val id: String,
    val cellId: String?,
    val geoId: String?,
    val type: String?,
    @Json(name = "title")
    var title_: List<ServiceTitle>?,
    val contact: ServiceContact,
) {
    val phone: String
        get() = contact.phone ?: "---"

    val isShowList: Boolean
        get() = MallManager.servicesToShowList.contains(type)

    fun getFloorNumber(): String? {
        // The floor id is the last "_"-separated part of the geo id
        val floorId = geoId?.split("_")?.last()
        return levels.find { it.id == floorId }?.shortTitle
    }

    private fun getServiceType(): Category? {
        return DataRepository.serviceTypes.value?.values?.find {
            it.code == type
        }
    }

    /**
     * Without an "EN" title this falls back through a string template, so a missing service type
     * gives the text "null" rather than a null title.
     */
    val title: String
        get() = title_?.firstOrNull { it.lang == "EN" }?.value
            ?: "${getServiceType()?.title}"

    fun getServiceTypeTitle(): String? {
        return getServiceType()?.title
    }

    fun getServiceTypeParent(): String? {
        return getServiceType()?.parents_?.first()
    }

    fun getLogoUrl(): String? {
        return getServiceType()?.logoUrl
    }
}
