/*
 * Navigation destination identified by the constant route string login_reset.
 */
package com.norlelio.mall.trx.navigation.login

import com.norlelio.mall.trx.navigation.Destination

object LoginReset : Destination {
    override val route: String
        get() = "login_reset"
}
