package com.norlelio.mall.trx.amap

import androidx.recyclerview.widget.DiffUtil
import com.norlelio.mall.trx.manager_mall.Location

/**
 * Rows stand for the same location when their ids match; they need no rebinding while the
 * locations are equal.
 */
class ShopDiffCallback : DiffUtil.ItemCallback<Location>() {
    override fun areItemsTheSame(oldItem: Location, newItem: Location): Boolean = oldItem.id == newItem.id

    override fun areContentsTheSame(oldItem: Location, newItem: Location): Boolean = oldItem == newItem
}
