/*
 * Callback that takes a slug and navigates to the shared ComingSoon route under the root
 * destination, using the slug as the last path segment.
 */
package com.norlelio.mall.trx.navigation.concierge

import androidx.navigation.NavController
import com.norlelio.mall.trx.navigation.Destination
import com.norlelio.mall.trx.navigation.general.ComingSoon

internal class CallForValetOpenComingSoon(
    private val navController: NavController,
    private val root: Destination,
) : (String) -> Unit {
    override fun invoke(slug: String) {
        navController.navigate(root.route + "/${ComingSoon.route}/" + slug)
    }
}
