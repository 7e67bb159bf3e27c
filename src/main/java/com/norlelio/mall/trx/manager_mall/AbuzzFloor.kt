/*
 * Plain immutable floor record holding an id with short and long titles.
 */
package com.norlelio.mall.trx.manager_mall

data class AbuzzFloor(
    val id: String,
    val shortTitle: String,
    val longTitle: String
)
