/*
 * Singleton Destination whose fixed route string "ai_concierge_saved" identifies this screen for
 * navigation.
 */
package com.norlelio.mall.trx.navigation.concierge

import com.norlelio.mall.trx.navigation.Destination

object AIConciergeSaved : Destination {
    override val route: String = "ai_concierge_saved"
}
