/*
 * Holds a serializable pairing of a lang string with its value text.
 */
package com.norlelio.mall.trx.manager_mall

import kotlinx.serialization.Serializable

@Serializable
data class ServiceTitle(
    val lang: String,
    val value: String
)
