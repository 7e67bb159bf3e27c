/*
 * Pairs one description text in value with its lang string, so kotlinx serialization can encode
 * and decode it.
 */
package com.norlelio.mall.trx.manager_mall

import kotlinx.serialization.Serializable

@Serializable
data class OfferDescription(
    val lang: String,
    val value: String
)
