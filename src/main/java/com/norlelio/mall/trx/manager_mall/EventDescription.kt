/*
 * Serializable pair of a description text value and its lang string, both non-null.
 */
package com.norlelio.mall.trx.manager_mall

import kotlinx.serialization.Serializable

@Serializable
data class EventDescription(
    val lang: String,
    val value: String,
)
