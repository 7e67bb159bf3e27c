/*
 * No-argument callback that asks the held NavController to navigate up one level.
 */
package com.norlelio.mall.trx.navigation.concierge

import androidx.navigation.NavController

internal class AiConciergeDetailsNavigateBack(
    private val navController: NavController,
) : () -> Unit {
    override fun invoke() {
        navController.navigateUp()
    }
}
