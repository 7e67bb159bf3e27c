/*
 * Serializable media record holding a single link, which may be null.
 */
package com.norlelio.mall.trx.manager_mall

import kotlinx.serialization.Serializable

@Serializable
data class AnnouncementMedia(
    val link: String?
)
