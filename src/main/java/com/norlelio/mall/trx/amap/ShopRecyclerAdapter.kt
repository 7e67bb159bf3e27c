/*
 * Shows Location items in a RecyclerView through data binding, with ListAdapter diffing submitted
 * lists via ShopDiffCallback. Each holder is inflated by from, and bind pushes the item into the
 * binding and wires a click on cvParent to the adapter's listener property. The listener is read
 * when the click happens, not when the row is bound, so setting it after rows are shown still
 * takes effect.
 */
package com.norlelio.mall.trx.amap

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.norlelio.mall.trx.databinding.ItemSearchShopBinding
import com.norlelio.mall.trx.manager_mall.Location

class ShopRecyclerAdapter: ListAdapter<Location, ShopRecyclerAdapter.ShopViewHolder>(ShopDiffCallback()) {

    class ShopViewHolder private constructor(private val binding: ItemSearchShopBinding): RecyclerView.ViewHolder(binding.root){
        fun bind(item: Location ,adapter: ShopRecyclerAdapter){
            binding.location = item
            // Applies the binding at once, so a recycled row does not briefly show the previous
            // item.
            binding.executePendingBindings()

            binding.cvParent.setOnClickListener {
                adapter.setOnItemClickListener?.invoke(item)
            }
        }
        companion object{
            fun from(parent: ViewGroup): ShopViewHolder{
                val layoutInflater = LayoutInflater.from(parent.context)
                val binding = ItemSearchShopBinding.inflate(layoutInflater, parent, false)
                return ShopViewHolder(binding)
            }
        }
    }

    // ************************************************
    // ListAdapter
    // ************************************************

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShopViewHolder {
        return ShopViewHolder.from(parent)
    }

    override fun onBindViewHolder(holder: ShopViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item, this)
    }

    // ************************************************
    // Member methods
    // ************************************************

    var setOnItemClickListener: ((item: Location) -> Unit)? = null

    /**
     * Calling this with no argument or null clears the listener, after which clicks do nothing.
     */
    fun setOnItemClickListener(listener: ((item: Location) -> Unit)? = null){
        setOnItemClickListener = listener
    }
}
