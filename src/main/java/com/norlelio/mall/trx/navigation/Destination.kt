package com.norlelio.mall.trx.navigation

/**
 * Sealed, so every route root implements it within this package.
 */
sealed interface Destination {
    val route: String
}
