/*
 * Launches a share intent with a fixed promotional message, the title "Share With A Friend" and
 * the launcher icon, using the context given at construction.
 */
package com.norlelio.mall.trx.account

import android.content.Context

import com.norlelio.mall.trx.R
import com.norlelio.mall.trx.tools.launchSimpleShareIntent

class ShareWithFriendSignedInAction(private val context: Context) : () -> Unit {

    override fun invoke() {
        val msg = "Hey! Check out Harbourview Plaza's Loyalty Programme app for exciting rewards and perks" +
            " every time you visit. Find out more at https://www.harbourview-plaza.example"

        launchSimpleShareIntent(
            context = context,
            text = msg,
            title = "Share With A Friend",
            resId = R.mipmap.ic_launcher
        )
    }
}
