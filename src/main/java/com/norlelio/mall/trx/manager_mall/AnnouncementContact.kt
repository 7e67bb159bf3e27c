/*
 * Serializable contact record whose website and hours may each be null.
 */
package com.norlelio.mall.trx.manager_mall

import kotlinx.serialization.Serializable

@Serializable
data class AnnouncementContact(
    val website: String?,
    val hours: String?
)
