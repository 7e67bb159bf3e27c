/*
 * Singleton Destination whose fixed route string "delete_account" identifies this screen for
 * navigation.
 */
package com.norlelio.mall.trx.navigation.account

import com.norlelio.mall.trx.navigation.Destination

object DeleteAccount : Destination {
    override val route: String = "delete_account"
}
