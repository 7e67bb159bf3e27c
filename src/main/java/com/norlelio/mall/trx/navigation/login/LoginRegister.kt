/*
 * Navigation destination login_register; its argument pattern is built by generateParams from
 * LoginRegisterArgs, which holds a phone number and a code.
 */
package com.norlelio.mall.trx.navigation.login

import com.norlelio.mall.trx.navigation.Destination
import com.norlelio.mall.trx.navigation.generateParams

object LoginRegister : Destination {
    override val route: String
        get() = "login_register"
    val routeWithArgs = "${LoginRegister.route}${generateParams(LoginRegisterArgs::class)}"

    data class LoginRegisterArgs(
        val phoneNumber: String,
        val code: String,
    )
}
