/*
 * Account tab root; its "account" route prefixes the profile and favourites routes.
 */
package com.norlelio.mall.trx.navigation

object Account : Destination {
    override val route: String
        get() = "account"
}
