/*
 * Navigation destination for one announcement: a base route plus routeWithArgs, which is built
 * from an args class whose announcementId property matches announcementIdArg.
 */
package com.norlelio.mall.trx.navigation.home

import com.norlelio.mall.trx.navigation.Destination
import com.norlelio.mall.trx.navigation.generateParams

object AnnouncementDetails : Destination {
    override val route: String = "announcement_details"
    val routeWithArgs: String = route.plus( generateParams(AnnouncementDetailsArgs::class) )

    const val announcementIdArg = "announcementId"
    data class AnnouncementDetailsArgs(val announcementId: String)
}
