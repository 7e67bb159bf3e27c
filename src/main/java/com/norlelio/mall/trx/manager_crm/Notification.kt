/*
 * Holds one notification that Moshi and kotlinx.serialization can both deserialize, with dates
 * converted by DateSerializer, and derives display-ready values from the raw fields.
 */
package com.norlelio.mall.trx.manager_crm

import com.norlelio.common72.toString
import com.norlelio.mall.trx.tools.DateSerializer
import com.squareup.moshi.Json
import java.util.Date
import kotlinx.serialization.Serializable

@Serializable
data class Notification(
    val id: String,
    val title: String,
    val preview: String?,
    val message: String?,

    @Json(name = "notification_date")
    @Serializable(with = DateSerializer::class)
    val notificationDate: Date,

    @Json(name = "read_at")
    @Serializable(with = DateSerializer::class)
    val readAt: Date?,

    val type: String,

    @Json(name = "external_reference_category")
    val referenceCategory: String?
) {
    /**
     * Read state comes only from whether readAt is present.
     */
    val isRead: Boolean
        get() = readAt != null

    /**
     * Prefers the full message, then the preview, then an empty string, so callers never get null.
     */
    val messageText: String
        get() = (message ?: preview) ?: ""

    val dateText: String
        get() = notificationDate.toString("d-M-yyyy, h:mma").lowercase() // lowercase the am/pm marker

    /**
     * Any non-empty type other than "inbox" shows the call to action.
     */
    val isCTAShown: Boolean
        get() = type != "inbox" && type.isNotEmpty()
}
