/*
 * Serializable record pairing a lang string with a value string.
 */
package com.norlelio.mall.trx.manager_mall

import kotlinx.serialization.Serializable

@Serializable
data class EventTitle (
    val lang: String,
    val value: String
)
