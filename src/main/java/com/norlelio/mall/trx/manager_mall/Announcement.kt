/*
 * Models a mall announcement, holding localized title and description entries, media, points of
 * interest and a contact, and derives display values from them. Its getters read English text, the
 * first media link and matching shops from the shared DataRepository location map.
 */
package com.norlelio.mall.trx.manager_mall

import com.norlelio.mall.trx.services.ServerConfig
import com.norlelio.mall.trx.services.DataRepository
import com.norlelio.mall.trx.tools.DateSerializer
import com.squareup.moshi.Json
import java.util.Date
import kotlinx.serialization.Serializable

@Serializable
data class Announcement(
    val tags: List<String>?,
    val id: String,

    @Json(name = "title")
    var title_: List<AnnouncementTitle>?,

    @Json(name = "description")
    var description_: List<AnnouncementDescription>?,

    @Json(name = "active")
    val isActive: Boolean,

    @Serializable(with = DateSerializer::class)
    val startDate: Date?,

    @Serializable(with = DateSerializer::class)
    val endDate: Date?,

    val order: Int?,
    val medias: List<AnnouncementMedia>?,
    val pOIs: List<String>?,
    val contact: AnnouncementContact?
) {
 /**
  * Appends the first media entry's link to the mall media base URL.
  */
 val imageUrl: String
        get() = "${ServerConfig.mallMediaBase}${medias?.getOrNull(0)?.link}"

    // English entry, or empty when there is none
    val title: String
        get() = title_?.firstOrNull { it.lang == "EN" }?.value ?: ""

    // English entry, or empty when there is none
    val description: String
        get() = description_?.firstOrNull { it.lang == "EN" }?.value ?: ""

    /**
     * A null tag list counts as not app data, because null never equals true.
     */
    fun isAppData()=tags?.contains("app")==true

    // Known locations whose id is listed in pOIs
    fun getShops(): List<Location>? {
        // Yields null when locations are not yet loaded, and an empty list when pOIs is null.
        return DataRepository.locations.value
            ?.values
            ?.filter { pOIs?.contains(it.id) == true }
    }
}
