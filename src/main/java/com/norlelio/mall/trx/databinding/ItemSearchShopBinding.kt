package com.norlelio.mall.trx.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.norlelio.mall.trx.R
import com.norlelio.mall.trx.manager_mall.Location
import com.norlelio.mall.trx.tools.loadFitImage

/**
 * The binding of res/layout/item_search_shop.xml, one row of the map's shop search list. Setting
 * location shows its map title and its logo in the row.
 */
class ItemSearchShopBinding private constructor(
    val root: FrameLayout,
    val cvParent: FrameLayout,
    val ivShopLogo: ImageView,
    val tvShopTitle: TextView,
) {
    var location: Location? = null
        set(value) {
            field = value
            tvShopTitle.text = value?.titleMap ?: ""
            ivShopLogo.loadFitImage(value?.logoUrl)
        }

    /**
     * The row is written as soon as location is set, so nothing is left pending here.
     */
    fun executePendingBindings() {}

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ItemSearchShopBinding {
            val root = inflater.inflate(R.layout.item_search_shop, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        fun bind(rootView: View): ItemSearchShopBinding = ItemSearchShopBinding(
            root = rootView as FrameLayout,
            cvParent = rootView as FrameLayout,
            ivShopLogo = rootView.findViewById<ImageView>(R.id.ivShopLogo)!!,
            tvShopTitle = rootView.findViewById<TextView>(R.id.tvShopTitle)!!,
        )
    }
}
