package com.norlelio.mall.trx.navigation.rewards

import androidx.navigation.NavController
import com.norlelio.mall.trx.navigation.Destination
import com.norlelio.mall.trx.navigation.Login
import com.norlelio.mall.trx.navigation.login.LoginRegister

/**
 * Opens the login-register screen under the top-level Login route, not under the root route. Root
 * is used only by RewardsTabLoginOptions, which trims the back stack to the rewards tab.
 */
internal class RewardsTabToLogin(
    private val navController: NavController,
    private val root: Destination
): () -> Unit {
    override fun invoke() {
        navController.navigate("${Login.route}/${LoginRegister.route}", RewardsTabLoginOptions(root))
    }
}
