/*
 * Holds one mall offer as sent by the server and turns its raw fields into display values. Title
 * and description come from per-language lists, the image URL from the first media link, a date
 * range from the start and end dates, and shops from the repository's current locations.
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
data class Offer(
    val id: String,
    @Json(name = "title") var title_: List<OfferTitle>?,
    @Json(name = "description") var description_: List<OfferDescription>?,
    @Json(name = "active") val isActive: Boolean,
    @Serializable(with = DateSerializer::class)
    val startDate: Date?,
    @Serializable(with = DateSerializer::class)
    val endDate: Date?,
    var order: Int?,
    val medias: List<OfferMedia>?,
    val pOIs: List<String>?,
    val categories: List<String>,
) {
    val imageUrl: String
        get() = "${ServerConfig.offerMediaBase}${medias?.firstOrNull()?.link}"
    /**
     * Picks the first entry tagged "EN", and gives an empty string when the list is null or has no
     * such entry.
     */
    val title: String
        get() = title_?.firstOrNull { it.lang == "EN" }?.value ?: ""
    val description: String
        get() = description_?.firstOrNull { it.lang == "EN" }?.value ?: ""

    val date: String
        get() {
            // If either date is missing, the placeholder is shown instead of a half-filled range.
            if (startDate == null || endDate == null) return "---"
            // Locale.US keeps month abbreviations in English; for example, 5 March to 12 April
            // gives "05 Mar - 12 Apr".
            val sdf = SimpleDateFormat("dd MMM", Locale.US)
            return "${sdf.format(startDate)} - ${sdf.format(endDate)}"
        }

    val shops: List<Location>?
        get() {
            // Runs again on each access against the latest locations; a null pOIs matches nothing,
            // so the result is empty, while a null repository value yields null.
            return DataRepository.rawLocations.value?.values?.filter { pOIs?.contains(it.id) == true }
        }

}
