/*
 * Serializable record pairing a lang string with a value, shaped like LocationDescription.
 */
package com.norlelio.mall.trx.manager_mall

import kotlinx.serialization.Serializable

@Serializable
data class LocationTitle(
    val lang: String,
    val value: String
)
