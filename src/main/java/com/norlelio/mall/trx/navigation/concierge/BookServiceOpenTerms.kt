/*
 * Callback bound to one service id at construction that navigates to the ServiceTerms route for
 * that id under the root destination.
 */
package com.norlelio.mall.trx.navigation.concierge

import androidx.navigation.NavController
import com.norlelio.mall.trx.navigation.Destination

internal class BookServiceOpenTerms(
    private val navController: NavController,
    private val root: Destination,
    private val serviceId: Int,
) : () -> Unit {
    override fun invoke() {
        // The id is fixed per instance, so another service needs a new instance of this class.
        navController.navigate(root.route + "/${ServiceTerms.route}/$serviceId")
    }
}
