/*
 * Names the directory destination and builds its argument route by appending a suffix generated
 * from DirectoryArgs.
 */
package com.norlelio.mall.trx.navigation.directory

import com.norlelio.mall.trx.navigation.Destination
import com.norlelio.mall.trx.navigation.generateParams

object Directory : Destination {
    override val route: String = "directory"

    val routeWithArgs: String = route + generateParams(DirectoryArgs::class)

    /**
     * Matches the DirectoryArgs property name.
     */
    const val categoryIdArg = "categoryId"

    /**
     * The categoryId may be null.
     */
    data class DirectoryArgs(
        val categoryId: String?
    )
}
