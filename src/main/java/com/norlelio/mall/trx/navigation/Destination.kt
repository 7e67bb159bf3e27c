package com.norlelio.mall.trx.navigation

/**
 * Implemented by every route root and by the screen destinations in the sub-packages.
 */
interface Destination {
    val route: String
}
