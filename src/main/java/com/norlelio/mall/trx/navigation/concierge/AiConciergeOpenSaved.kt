/*
 * No-argument callback that navigates to the AIConciergeSaved route nested under the given root
 * destination.
 */
package com.norlelio.mall.trx.navigation.concierge

import androidx.navigation.NavController
import com.norlelio.mall.trx.navigation.Destination

internal class AiConciergeOpenSaved(
    private val navController: NavController,
    private val root: Destination,
) : () -> Unit {
    override fun invoke() {
        // No id is added, so the target is just the root and saved routes joined by a slash.
        navController.navigate("${root.route}/${AIConciergeSaved.route}")
    }
}
