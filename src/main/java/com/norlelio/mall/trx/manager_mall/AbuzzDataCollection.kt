/*
 * A serializable container for mall content lists. Because every field defaults to null, a list
 * missing from the input stays null after decoding rather than becoming empty.
 */
package com.norlelio.mall.trx.manager_mall

import kotlinx.serialization.Serializable

/**
 * serviceTypes reuses Category, so service types decode with the same shape as categories.
 */
@Serializable
data class AbuzzDataCollection(
    var announcements: List<Announcement>? = null,
    var categories: List<Category>? = null,
    var offers: List<Offer>? = null,
    var events: List<Event>? = null,
    var serviceTypes: List<Category>? = null,
    var services: List<Service>? = null,
    var pois: List<POI>? = null
)
