/*
 * Serializable record pairing a lang string with its description value text.
 */
package com.norlelio.mall.trx.manager_mall

import kotlinx.serialization.Serializable

@Serializable
data class LocationDescription(
    val lang: String,
    val value: String
)
