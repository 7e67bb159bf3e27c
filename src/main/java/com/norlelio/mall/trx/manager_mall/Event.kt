/*
 * Holds one mall event as read by Moshi or kotlinx.serialization and turns its raw fields into
 * display values. Missing data gives an empty string, a placeholder or null instead of failing.
 */
package com.norlelio.mall.trx.manager_mall

import com.norlelio.mall.trx.services.ServerConfig
import com.norlelio.mall.trx.services.DataRepository
import com.norlelio.mall.trx.tools.DateSerializer
import com.squareup.moshi.Json
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.serialization.Serializable

@Serializable
data class Event(
    val tags: List<String>?,
    val id: String,
    @Json(name = "title") var title_: List<EventTitle>?,
    @Json(name = "description") var description_: List<EventDescription>?,
    @Json(name = "active") val isActive: Boolean,
    @Serializable(with = DateSerializer::class) val startDate: Date?,
    @Serializable(with = DateSerializer::class) val endDate: Date?,
    val order: Int?,
    val medias: List<EventMedia>?,
    val pOIs: List<String>?,
    val contact: EventContact?
) {
    /**
     * With no media, the null link is written into the template as the text "null" after the base.
     */
    val imageUrl get() = "${ServerConfig.eventMediaBase}${medias?.firstOrNull()?.link}"

    // English entry only
    val title get() = title_?.firstOrNull { it.lang == "EN" }?.value.orEmpty()

    /**
     * Uses the same rule as title: the first entry tagged "EN", or else an empty string.
     */
    val description get() = description_?.firstOrNull { it.lang == "EN" }?.value.orEmpty()

    /**
     * Null tags count as an empty list, so the result is false.
     */
    val isAppData get() = tags.orEmpty().contains("app")

    /**
     * Both dates must be present, or the result is "---". For example, March 5 to March 12 gives
     * "05 Mar - 12 Mar".
     */
    val date get() = if (startDate != null && endDate != null)
        SimpleDateFormat("dd MMM", Locale.US).format(startDate) + " - " +
            SimpleDateFormat("dd MMM", Locale.US).format(endDate)
    else "---"

    // Locations whose id is listed in this event's POIs
    val shops get() = DataRepository.locations.value?.values?.filter { pOIs?.contains(it.id) == true }

    val website get() = contact?.website

    /**
     * Unlike website, which stays null without a contact, hours falls back to an empty string.
     */
    val hours get() = contact?.hours.orEmpty()
}
