package com.norlelio.mall.trx.navigation.rewards

import androidx.navigation.NavController
import com.norlelio.mall.trx.navigation.Destination
import com.norlelio.mall.trx.navigation.Login
import com.norlelio.mall.trx.navigation.login.LoginPassword

internal class RewardsTabToLoginPassword(
    private val navController: NavController,
    private val root: Destination
): () -> Unit {
    override fun invoke() {
        // Same absolute login path and options as RewardsTabToLogin, but to the sign-in screen.
        navController.navigate("${Login.route}/${LoginPassword.route}", RewardsTabLoginOptions(root))
    }
}
