/*
 * Navigation destination identified by the constant route string login_password.
 */
package com.norlelio.mall.trx.navigation.login

import com.norlelio.mall.trx.navigation.Destination

object LoginPassword : Destination {
    override val route: String
        get() = "login_password"
}
