/*
 * Navigation destination login_reset_new_password whose argument pattern, built by generateParams
 * from LoginResetNewPasswordArgs, covers email, OTP and phone number.
 */
package com.norlelio.mall.trx.navigation.login

import com.norlelio.mall.trx.navigation.Destination
import com.norlelio.mall.trx.navigation.generateParams

object LoginResetNewPassword : Destination {
    override val route: String
        get() = "login_reset_new_password"

    /**
     * This is evaluated once when the object initializes and depends only on the args class.
     */
    val routeWithArgs =
        "${LoginResetNewPassword.route}${generateParams(LoginResetNewPasswordArgs::class)}"

    data class LoginResetNewPasswordArgs(
        val email: String,
        val otp: String,
        val phoneNumber: String,
    )
}
