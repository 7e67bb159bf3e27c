/*
 * Wraps a NavController as a no-argument callback that leaves the service terms.
 */
package com.norlelio.mall.trx.navigation.concierge

import androidx.navigation.NavController

class NavigateBackFromServiceTerms(private val navController: NavController) : () -> Unit {

    override fun invoke() {
        // Pops one screen from the current back stack.
        navController.navigateUp()
    }
}
