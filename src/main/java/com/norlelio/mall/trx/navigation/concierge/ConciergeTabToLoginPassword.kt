/*
 * Opens the password login screen in the top-level Login graph, leaving the concierge tab beneath
 * it.
 */
package com.norlelio.mall.trx.navigation.concierge

import androidx.navigation.NavController
import com.norlelio.mall.trx.navigation.Destination
import com.norlelio.mall.trx.navigation.Login
import com.norlelio.mall.trx.navigation.login.LoginPassword

internal class ConciergeTabToLoginPassword(
    private val navController: NavController,
    private val root: Destination,
) : () -> Unit {
    /**
     * The route is built from Login's route, not root's, so the login screen is reached the same
     * way whatever root is.
     */
    override fun invoke() = navController.navigate(
        route = "${Login.route}/${LoginPassword.route}",
        builder = {
            popUpTo("${root.route}/${ConciergeTab.route}")
            launchSingleTop = true
        },
    )
}
