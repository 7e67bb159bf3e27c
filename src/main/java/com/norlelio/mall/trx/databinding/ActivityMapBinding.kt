/*
 * Each binding field holds the view found by its id under the inflated root. bind looks up every
 * field once, and each !! makes a missing id fail with a NullPointerException at bind time, not on
 * first use. The search panel is bound by LayoutSearchShopBinding from the view included under
 * searchScreen. Every inflate path ends in bind.
 */
package com.norlelio.mall.trx.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.norlelio.mall.trx.R

/**
 * The view binding of res/layout/activity_map.xml, written in the form the Android build
 * generates: one field per view with an id, the included search panel as its own binding.
 */
class ActivityMapBinding private constructor(
    val root: FrameLayout,
    val llLayout: RelativeLayout,
    val ibMapClose: ImageButton,
    val cvSearch: FrameLayout,
    val cvLiftEscalator: FrameLayout,
    val ibEscalator: ImageButton,
    val ibElevator: ImageButton,
    val clNavigationDetails: LinearLayout,
    val ivNavigateShop: ImageView,
    val tvLocationToTitle: TextView,
    val tvLocationToLotNumber: TextView,
    val tvLocationFromTitle: TextView,
    val btnGoNow: Button,
    val btnExit: Button,
    val btnStartStop: Button,
    val searchScreen: LayoutSearchShopBinding,
) {
    companion object {
        /**
         * Has no parent, so the root's layout_ attributes get no parent to resolve against.
         */
        fun inflate(inflater: LayoutInflater): ActivityMapBinding = inflate(inflater, null, false)

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ActivityMapBinding {
            // Always inflates unattached, so the binding gets the layout's own root; inflating
            // with attach set to true would return the parent instead.
            val root = inflater.inflate(R.layout.activity_map, parent, false)
            // When attachToParent is true but parent is null, nothing is added and the root stays
            // detached.
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * A root that is not a FrameLayout, or an id bound to a view of another type, throws
         * ClassCastException. searchScreen has to be the included panel's root, since
         * LayoutSearchShopBinding.bind casts it to FrameLayout.
         */
        fun bind(rootView: View): ActivityMapBinding = ActivityMapBinding(
            root = rootView as FrameLayout,
            llLayout = rootView.findViewById<RelativeLayout>(R.id.llLayout)!!,
            ibMapClose = rootView.findViewById<ImageButton>(R.id.ibMapClose)!!,
            cvSearch = rootView.findViewById<FrameLayout>(R.id.cvSearch)!!,
            cvLiftEscalator = rootView.findViewById<FrameLayout>(R.id.cvLiftEscalator)!!,
            ibEscalator = rootView.findViewById<ImageButton>(R.id.ibEscalator)!!,
            ibElevator = rootView.findViewById<ImageButton>(R.id.ibElevator)!!,
            clNavigationDetails = rootView.findViewById<LinearLayout>(R.id.clNavigationDetails)!!,
            ivNavigateShop = rootView.findViewById<ImageView>(R.id.ivNavigateShop)!!,
            tvLocationToTitle = rootView.findViewById<TextView>(R.id.tvLocationToTitle)!!,
            tvLocationToLotNumber = rootView.findViewById<TextView>(R.id.tvLocationToLotNumber)!!,
            tvLocationFromTitle = rootView.findViewById<TextView>(R.id.tvLocationFromTitle)!!,
            btnGoNow = rootView.findViewById<Button>(R.id.btnGoNow)!!,
            btnExit = rootView.findViewById<Button>(R.id.btnExit)!!,
            btnStartStop = rootView.findViewById<Button>(R.id.btnStartStop)!!,
            searchScreen = LayoutSearchShopBinding.bind(rootView.findViewById<View>(R.id.searchScreen)!!),
        )
    }
}
