/*
 * Serializable data holder wrapping a single nullable media link string for an event.
 */
package com.norlelio.mall.trx.manager_mall

import kotlinx.serialization.Serializable

@Serializable
data class EventMedia (
    val link: String?,
)
