/*
 * Singleton destination whose route getter returns the constant "login".
 */
package com.norlelio.mall.trx.navigation

object Login : Destination {
    override val route: String
        get() = "login"
}
