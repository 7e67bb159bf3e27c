/*
 * A no-argument callback that navigates to the how-to-redeem route nested under the given root
 * destination.
 */
package com.norlelio.mall.trx.navigation.rewards

import androidx.navigation.NavController
import com.norlelio.mall.trx.navigation.Destination

internal class CatalogueRewardToHowToRedeem(
    private val navController: NavController,
    private val root: Destination
): () -> Unit {
    override fun invoke() {
        navController.navigate("${root.route}/${HowToRedeem.route}")
    }
}
