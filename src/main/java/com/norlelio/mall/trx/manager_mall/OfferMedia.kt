/*
 * Wraps one nullable link string, so kotlinx serialization can carry an offer's media entry
 * without a link.
 */
package com.norlelio.mall.trx.manager_mall

import kotlinx.serialization.Serializable

@Serializable
data class OfferMedia(
    val link: String?,
)
