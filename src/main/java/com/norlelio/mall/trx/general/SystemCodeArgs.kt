/*
 * Holds selectable system-code items plus the chosen item's id, or null.
 */
package com.norlelio.mall.trx.general

data class SystemCodeArgs(
    val items: List<SystemCodeSelection>,
    val selectedItemId: String?
)
