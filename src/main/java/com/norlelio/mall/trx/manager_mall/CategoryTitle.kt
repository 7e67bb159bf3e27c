/*
 * Serializable category title: a value string paired with its lang string.
 */
package com.norlelio.mall.trx.manager_mall

import kotlinx.serialization.Serializable

@Serializable
data class CategoryTitle(val lang: String, val value: String)
