/*
 * From manage cars, opens the password login screen in the top-level Login graph without
 * back-stack options.
 */
package com.norlelio.mall.trx.navigation.concierge

import androidx.navigation.NavController
import com.norlelio.mall.trx.navigation.Login
import com.norlelio.mall.trx.navigation.login.LoginPassword

internal class FindMyCarManageCarsToLoginPassword(
    private val navController: NavController,
): () -> Unit {
    /**
     * With no popUpTo, the manage-cars screen stays below login, so going back returns to it.
     */
    override fun invoke() = navController.navigate("${Login.route}/${LoginPassword.route}")
}
