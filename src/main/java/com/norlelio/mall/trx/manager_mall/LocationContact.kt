/*
 * Serializable contact record whose phone, website and structured hours may each be null.
 */
package com.norlelio.mall.trx.manager_mall

import kotlinx.serialization.Serializable

@Serializable
data class LocationContact (
    val phone: String?,
    val website :String?,
    val structuredHours: StructureHour?,
)
