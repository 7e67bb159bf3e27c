/*
 * Destination with base route "book_service" that also builds a route carrying an integer service
 * id.
 */
package com.norlelio.mall.trx.navigation.concierge

import com.norlelio.mall.trx.navigation.Destination
import com.norlelio.mall.trx.navigation.generateParams

object BookService : Destination {
    override val route: String = "book_service"

    const val serviceIdArg = "serviceId"

    /**
     * Base route plus generateParams output for BookServiceArgs; serviceIdArg equals that class's
     * property name.
     */
    val routeWithArgs = "$route${generateParams(BookServiceArgs::class)}"

    data class BookServiceArgs(val serviceId: Int)

}
