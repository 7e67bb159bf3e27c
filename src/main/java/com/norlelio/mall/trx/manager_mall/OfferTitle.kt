/*
 * Carries a title text with its lang string, in the same two-field shape as OfferDescription but
 * as a distinct type.
 */
package com.norlelio.mall.trx.manager_mall

import kotlinx.serialization.Serializable

@Serializable
data class OfferTitle(
    val lang: String,
    val value: String
)
