/*
 * Collects the search panel's views in one object. bind searches by id only below the given root,
 * so when activity_map includes this panel, the included view must be passed in, not the activity
 * root. Every field is required; a missing id throws at bind time. inflate adds the new panel to a
 * parent only on request and always binds the panel's own root.
 */
package com.norlelio.mall.trx.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norlelio.mall.trx.R

/**
 * The view binding of res/layout/layout_search_shop.xml, the search panel that activity_map
 * includes with the id searchScreen.
 */
class LayoutSearchShopBinding private constructor(
    val root: FrameLayout,
    val clParent: LinearLayout,
    val ibBack: ImageButton,
    val llFrom: LinearLayout,
    val etFrom: EditText,
    val tvSourceShop: TextView,
    val llTo: LinearLayout,
    val etTo: EditText,
    val tvTargetShop: TextView,
    val rvShops: RecyclerView,
) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): LayoutSearchShopBinding {
            // attachToParent is not passed to the inflater, so the panel root comes back and is
            // bound even when it is added to parent.
            val root = inflater.inflate(R.layout.layout_search_shop, parent, false)
            // With a null parent, the attach request is silently ignored.
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * Throws ClassCastException unless the panel's root view is a FrameLayout.
         */
        fun bind(rootView: View): LayoutSearchShopBinding = LayoutSearchShopBinding(
            root = rootView as FrameLayout,
            clParent = rootView.findViewById<LinearLayout>(R.id.clParent)!!,
            ibBack = rootView.findViewById<ImageButton>(R.id.ibBack)!!,
            llFrom = rootView.findViewById<LinearLayout>(R.id.llFrom)!!,
            etFrom = rootView.findViewById<EditText>(R.id.etFrom)!!,
            tvSourceShop = rootView.findViewById<TextView>(R.id.tvSourceShop)!!,
            llTo = rootView.findViewById<LinearLayout>(R.id.llTo)!!,
            etTo = rootView.findViewById<EditText>(R.id.etTo)!!,
            tvTargetShop = rootView.findViewById<TextView>(R.id.tvTargetShop)!!,
            rvShops = rootView.findViewById<RecyclerView>(R.id.rvShops)!!,
        )
    }
}
