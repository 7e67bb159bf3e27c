/*
 * Serializable data holder for an event's website and hours strings, both nullable.
 */
package com.norlelio.mall.trx.manager_mall

import kotlinx.serialization.Serializable

@Serializable
data class EventContact(
    val website: String?,
    val hours: String?,
)
