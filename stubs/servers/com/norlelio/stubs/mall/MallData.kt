// Stand-in support (not the app's code): the mall-data stand-in's records, shaped like the map provider's
// `data.json` as the app's manager_mall models read it (null members are left out when written).
package com.norlelio.stubs.mall

import kotlinx.serialization.Serializable

@Serializable internal data class Txt(val lang: String, val value: String)
@Serializable internal data class Link(val link: String? = null)
@Serializable internal data class Timing(val from: String? = null, val to: String? = null)

/** POI contact carries phone, website and structuredHours; services only phone; announcements and events website and hours. */
@Serializable internal data class Contact(
    val phone: String? = null, val website: String? = null,
    val structuredHours: Map<String, Timing>? = null, val hours: String? = null
)

@Serializable internal data class Poi(
    val id: String, val active: Boolean = true, val contact: Contact = Contact(), val tags: List<String>? = null,
    val cellId: String? = null, val geoId: String? = null, val groupId: String? = null, val description: List<Txt>? = null,
    val isTrending: Boolean? = null, val mainCategory: String? = null, val categories: List<String>? = null,
    val title: List<Txt>? = null, val logo: List<Link>? = null, val card: List<Link>? = null
)

/** Place categories and service types share this shape; `parents` holds parent codes. */
@Serializable internal data class Cat(val id: String, val code: String, val title: List<Txt>? = null, val parents: List<String>? = null, val logo: Link? = null)

@Serializable internal data class Svc(
    val id: String, val contact: Contact = Contact(), val tags: List<String>? = null, val cellId: String? = null,
    val geoId: String? = null, val type: String? = null, val title: List<Txt>? = null
)

/** An announcement, event or offer; offers have `categories` and no `tags` or `contact`. */
@Serializable internal data class Item(
    val id: String, val active: Boolean = true, val tags: List<String>? = null, val title: List<Txt>? = null,
    val description: List<Txt>? = null, val startDate: String? = null, val endDate: String? = null, val order: Int? = null,
    val medias: List<Link>? = null, val pOIs: List<String>? = null, val contact: Contact? = null, val categories: List<String>? = null
)

@Serializable internal data class MallData(
    val announcements: List<Item> = listOf(), val categories: List<Cat> = listOf(), val offers: List<Item> = listOf(),
    val events: List<Item> = listOf(), val serviceTypes: List<Cat> = listOf(), val services: List<Svc> = listOf(),
    val pois: List<Poi> = listOf()
)

internal fun List<Txt>?.en(): String = this?.firstOrNull { it.lang == "EN" }?.value ?: ""
