/*
 * Opens booking for one service, appending the service id to the book-service route under the
 * root.
 */
package com.norlelio.mall.trx.navigation.concierge

import androidx.navigation.NavController
import com.norlelio.mall.trx.navigation.Destination

internal class ServiceDetailsToBookService(
    private val navController: NavController,
    private val root: Destination,
) : (Int) -> Unit {
    /**
     * The id becomes the last path segment; serviceId 7 gives root route/BookService route/7.
     */
    override fun invoke(serviceId: Int) = navController.navigate(
        route = "${root.route}/${BookService.route}/$serviceId",
    )
}
