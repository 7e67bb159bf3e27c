/*
 * Singleton Destination whose fixed route string "notification_settings" identifies this screen
 * for navigation.
 */
package com.norlelio.mall.trx.navigation.account

import com.norlelio.mall.trx.navigation.Destination

object NotificationSettings : Destination {
    override val route: String = "notification_settings"
}
