/*
 * Serializable pair of a language code and the title text in that language.
 */
package com.norlelio.mall.trx.manager_mall

import kotlinx.serialization.Serializable

@Serializable
data class AnnouncementTitle(
    val lang: String,
    val value: String,
)
