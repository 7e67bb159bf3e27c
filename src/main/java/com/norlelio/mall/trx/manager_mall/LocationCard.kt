/*
 * Serializable holder for a single nullable link string and nothing else.
 */
package com.norlelio.mall.trx.manager_mall

import kotlinx.serialization.Serializable

@Serializable
data class LocationCard (
    val link: String?
)
