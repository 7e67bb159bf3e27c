/*
 * Serializable description holding a lang string and its value text, both non-null.
 */
package com.norlelio.mall.trx.manager_mall

import kotlinx.serialization.Serializable

@Serializable
data class AnnouncementDescription(
    val lang: String,
    val value: String
)
