/*
 * Navigation destination identified by the constant route string login_done.
 */
package com.norlelio.mall.trx.navigation.login

import com.norlelio.mall.trx.navigation.Destination

object LoginDone : Destination {
    override val route: String
        get() = "login_done"
}
