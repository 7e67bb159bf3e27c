package com.norlelio.mall.trx.navigation.concierge

import androidx.navigation.NavController
import com.norlelio.mall.trx.navigation.Login
import com.norlelio.mall.trx.navigation.login.LoginPassword

// Opens the password login screen of the login flow.
internal class CallForValetOpenLogin(
    private val navController: NavController,
) : () -> Unit {
    /**
     * Uses Login.route rather than a root, with no pop options, so back returns here.
     */
    override fun invoke() {
        navController.navigate(Login.route + "/${LoginPassword.route}")
    }
}
