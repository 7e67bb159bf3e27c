/*
 * No-argument callback that navigates to the AIConciergeHistory route nested under the given root
 * destination.
 */
package com.norlelio.mall.trx.navigation.concierge

import androidx.navigation.NavController
import com.norlelio.mall.trx.navigation.Destination

internal class AiConciergeSavedOpenHistory(
    private val navController: NavController,
    private val root: Destination,
) : () -> Unit {
    override fun invoke() {
        // No argument is added, so the target is just the root and history routes joined by a
        // slash.
        navController.navigate("${root.route}/${AIConciergeHistory.route}")
    }
}
