/*
 * Pairs a shop with a flag for whether it comes first.
 */
package com.norlelio.mall.trx.directory

import com.norlelio.mall.trx.manager_mall.Location

data class ShopList(val shop: Location, val isFirst: Boolean)
