/*
 * Declares a navigation destination with a fixed route and no arguments.
 */
package com.norlelio.mall.trx.navigation.directory

import com.norlelio.mall.trx.navigation.Destination

object DirectoryTab : Destination {
    override val route: String = "directory_tab"
}
