/*
 * Callback that takes a recommendation id and navigates to the AIConciergeDetails route nested
 * under the given root destination.
 */
package com.norlelio.mall.trx.navigation.concierge

import androidx.navigation.NavController
import com.norlelio.mall.trx.navigation.Destination

internal class AiConciergeSavedOpenDetails(
    private val navController: NavController,
    private val root: Destination,
) : (String) -> Unit {
    override fun invoke(recommendationId: String) {
        // The id is used as given as the last path segment, after the root and details routes.
        navController.navigate("${root.route}/${AIConciergeDetails.route}/$recommendationId")
    }
}
