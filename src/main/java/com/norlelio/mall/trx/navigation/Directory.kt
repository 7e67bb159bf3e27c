/*
 * Singleton destination whose route getter returns the constant "directory".
 */
package com.norlelio.mall.trx.navigation

object Directory : Destination {
    override val route: String
        get() = "directory"
}
