package com.norlelio.mall.trx.account

import android.content.Context

/**
 * Opens the system share sheet with the app's promotional message, title and icon.
 */
fun shareWithAFriend(context: Context) = ShareWithFriendSignedInAction(context)()
