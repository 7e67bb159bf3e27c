package com.norlelio.mall.trx.navigation.rewards

import androidx.navigation.NavController
import com.norlelio.mall.trx.navigation.Destination
import com.norlelio.mall.trx.navigation.general.ComingSoon

/**
 * Opens the coming-soon screen under the root route, with the given value as the last path
 * segment. Because the parameter is nullable, a null value is written into the route as the text
 * "null".
 */
internal class RewardUseToComingSoon(
    private val navController: NavController,
    private val root: Destination
): (String?) -> Unit {
    override fun invoke(it: String?) {
        navController.navigate("${root.route}/${ComingSoon.route}/${it}")
    }
}
