/*
 * Serializable wrapper holding a single link string, which may be null.
 */
package com.norlelio.mall.trx.manager_mall

import kotlinx.serialization.Serializable

@Serializable
data class LocationLogo(
    val link: String?
)
