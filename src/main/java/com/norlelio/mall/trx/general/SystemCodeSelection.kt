/*
 * Holds one selectable code entry: its id, display name and search keyword.
 */
package com.norlelio.mall.trx.general

/**
 * Filtering lowercases keyword and needs each search term to follow a space.
 */
data class SystemCodeSelection(
    val id: String,
    val name: String,
    val keyword: String,
)
