/*
 * Serializable holder for a category logo link, which may be null.
 */
package com.norlelio.mall.trx.manager_mall

import kotlinx.serialization.Serializable

@Serializable
data class CategoryLogo(val link: String?)
