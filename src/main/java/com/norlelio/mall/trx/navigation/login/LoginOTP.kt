/*
 * Navigation destination login_OTP whose argument pattern is derived by generateParams from the
 * nested LoginOTPArgs class.
 */
package com.norlelio.mall.trx.navigation.login

import com.norlelio.mall.trx.navigation.Destination
import com.norlelio.mall.trx.navigation.generateParams

object LoginOTP : Destination {
    override val route: String
        get() = "login_OTP"
    /**
     * This is evaluated once when the object initializes, and the suffix depends only on the
     * LoginOTPArgs class.
     */
    val routeWithArgs = "${LoginOTP.route}${generateParams(LoginOTPArgs::class)}"

    data class LoginOTPArgs(
        val otp: String,
        val firstName: String,
        val lastName: String,
        val email: String,
        val gender: String,
        val password: String,
        val postalCode: String,
        val phoneNumber: String,
        val dob: Long?,
    )

}
