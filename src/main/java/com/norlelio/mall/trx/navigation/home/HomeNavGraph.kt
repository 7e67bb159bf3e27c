/*
 * Registers the home tab's destinations on a NavGraphBuilder. Each extension takes the shared
 * NavController and a root Destination, and every registered route is prefixed with root.route.
 * Screen callbacks build route strings of the form "root/route/id" and navigate to them.
 * Destinations that take arguments read them as strings from the back stack entry's Bundle and
 * wrap them in that screen's Args object. Most destinations are full-screen composables, but the
 * RSVP success and ticket destinations are dialogs, and the RSVP flow pops each finished step
 * before pushing the next.
 */
package com.norlelio.mall.trx.navigation.home

import androidx.compose.ui.window.DialogProperties
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import androidx.navigation.compose.dialog
import com.norlelio.mall.trx.home.AnnouncementDetailsScreen
import com.norlelio.mall.trx.home.EventDetailsScreen
import com.norlelio.mall.trx.home.EventExclusiveDetailsScreen
import com.norlelio.mall.trx.home.EventExclusiveListScreen
import com.norlelio.mall.trx.home.EventExclusiveRSVPScreen
import com.norlelio.mall.trx.home.EventExclusiveSessionsScreen
import com.norlelio.mall.trx.home.EventListScreen
import com.norlelio.mall.trx.home.EventRSVPSuccessScreen
import com.norlelio.mall.trx.home.EventTicketScreen
import com.norlelio.mall.trx.home.EventTicketsScreen
import com.norlelio.mall.trx.home.HomeTab
import com.norlelio.mall.trx.home.InboxDetailsScreen
import com.norlelio.mall.trx.home.InboxListScreen
import com.norlelio.mall.trx.home.OfferDetailsScreen
import com.norlelio.mall.trx.home.OfferListScreen
import com.norlelio.mall.trx.navigation.Destination
import com.norlelio.mall.trx.navigation.Login
import com.norlelio.mall.trx.navigation.processScheme
import com.norlelio.mall.trx.navigation.directory.ShopDetails
import com.norlelio.mall.trx.navigation.login.LoginPassword
import com.norlelio.mall.trx.navigation.login.LoginRegister

/**
 * Maps every click on the home tab to a navigation call. Id-bearing clicks append the clicked id
 * as the last path segment; for example, event 12 under root "home" becomes
 * "home/<EventDetails.route>/12". The sign-up and sign-in routes start from Login.route instead of
 * root.route, so they leave this root's prefix.
 */
fun NavGraphBuilder.homeTab(navController: NavController, root: Destination) {

    // Because the route is built from root.route, calling this builder with different roots
    // produces distinct routes that do not collide.
    composable(route = "${root.route}/${HomeTab.route}") {
        HomeTab(
            onClickEvent = {
                navController.navigate(
                    "${root.route}/${EventDetails.route}/${it}"
                )
            },
            onClickEventSeeAll = { navController.navigate("${root.route}/${EventList.route}") },
            onClickOffer = {
                navController.navigate(
                    "${root.route}/${OfferDetails.route}/${it}"
                )
            },
            onClickOfferSeeAll = { navController.navigate("${root.route}/${OfferList.route}/-") },
            onClickAnnouncement = {
                navController.navigate(
                    "${root.route}/${AnnouncementDetails.route}/${it}"
                )
            },
            onClickSignUp = {
                navController.navigate("${Login.route}/${LoginRegister.route}") {
                    // Pop back to the home tab, keeping it on the back stack
                    popUpTo("${root.route}/${HomeTab.route}")
                    // Avoid multiple copies of the same destination
                    launchSingleTop = true
                }
            },
            onClickSignInHere = {
                navController.navigate("${Login.route}/${LoginPassword.route}") {
                    // Pop back to the home tab, keeping it on the back stack
                    popUpTo("${root.route}/${HomeTab.route}")
                    // Avoid multiple copies of the same destination
                    launchSingleTop = true
                }
            },
            onClickExclusiveEvent = {
                navController.navigate(
                    "${root.route}/${EventExclusiveDetails.route}/${it}"
                )
            },
            onClickExclusiveEventSeeAll = { navController.navigate("${root.route}/${EventExclusiveList.route}") },
            onClickInbox = { navController.navigate("${root.route}/${InboxList.route}") }
        )
    }


}

/**
 * Opens a single announcement. The id stays a String, and shop clicks lead to ShopDetails under
 * the same root.
 */
fun NavGraphBuilder.announcementDetails(navController: NavController, root: Destination) {

    composable(
        route = "${root.route}/${AnnouncementDetails.routeWithArgs}"
    ) {
        // Both !! calls throw if the Bundle or the announcementId key is missing. The argument
        // name in AnnouncementDetails.routeWithArgs must therefore be exactly "announcementId".
        val navInfo = it.arguments!!
        val announcementId = navInfo.getString("announcementId")!!

        AnnouncementDetailsScreen(
            onClickBack = { navController.navigateUp() },
            onClickShop = {
                navController.navigate(
                    "${root.route}/${ShopDetails.route}/${it}"
                )
            },
            args = AnnouncementDetails.AnnouncementDetailsArgs(announcementId)

        )
    }

}

/**
 * Event clicks here open the regular EventDetails route, not the exclusive one, and the route
 * takes no arguments.
 */
fun NavGraphBuilder.eventList(navController: NavController, root: Destination) {

    composable(route = "${root.route}/${EventList.route}") {
        EventListScreen(
            onClickBack = { navController.navigateUp() },
            onClickEvent = {
                navController.navigate(
                    "${root.route}/${EventDetails.route}/${it}"
                )
            },
        )
    }

}

fun NavGraphBuilder.eventDetails(navController: NavController, root: Destination) {

    composable(
        route = "${root.route}/${EventDetails.routeWithArgs}"
    ) {
        // The eventId is read as a String and passed unconverted to EventDetailsArgs.
        val navInfo = it.arguments!!
        val eventId = navInfo.getString("eventId")!!

        EventDetailsScreen(
            onClickBack = { navController.navigateUp() },
            onClickShop = {
                navController.navigate(
                    "${root.route}/${ShopDetails.route}/${it}"
                )
            },
            args = EventDetails.EventDetailsArgs(eventId)
        )
    }

}

/**
 * Lists exclusive events. Each click pushes EventExclusiveDetails with the clicked id appended.
 */
fun NavGraphBuilder.eventExclusiveList(navController: NavController, root: Destination) {

    composable(route = "${root.route}/${EventExclusiveList.route}") {
        EventExclusiveListScreen(
            onClickBack = { navController.navigateUp() },
            onClickEvent = {
                navController.navigate(
                    "${root.route}/${EventExclusiveDetails.route}/${it}"
                )
            }
        )
    }

}

fun NavGraphBuilder.eventExclusiveDetails(navController: NavController, root: Destination) {

    composable(
        route = "${root.route}/${EventExclusiveDetails.routeWithArgs}"
    ) {
        val navInfo = it.arguments!!
        // The same eventId string is reused by the RSVP and sessions callbacks below, so those
        // ignore any value from the screen and always target the event shown. For the Args it is
        // converted with toInt, which throws NumberFormatException on non-digit text; "42" becomes
        // 42.
        val eventId = navInfo.getString("eventId")!!

        EventExclusiveDetailsScreen(
            onClickBack = { navController.navigateUp() },
            onClickShop = { activityId ->
                navController.navigate(
                    "${root.route}/${ShopDetails.route}/${activityId}"
                )
            },
            onClickRSVP = {
                navController.navigate(
                    "${root.route}/${EventExclusiveRSVP.route}/${eventId}"
                )
            },
            onClickViewAllSessions = {
                navController.navigate(
                    "${root.route}/${EventExclusiveSessions.route}/${eventId}"
                )
            },
            args = EventExclusiveDetails.EventExclusiveDetailsArgs(eventId.toInt())
        )
    }

}

/**
 * Hosts the RSVP form for one exclusive event. Unlike the details and sessions screens, it
 * receives the eventId as a String.
 */
fun NavGraphBuilder.eventRSVP(navController: NavController, root: Destination) {

    composable(
        route = "${root.route}/${EventExclusiveRSVP.routeWithArgs}"
    ) {
        val navInfo = it.arguments!!
        val eventId = navInfo.getString("eventId")!!

        // onSuccessReserve calls navigateUp first so the RSVP form leaves the back stack; dismissing
        // the success dialog then returns to the event details, not to the finished form.
        EventExclusiveRSVPScreen(
            onClickBack = { navController.navigateUp() },
            onSuccessReserve = { eventTicketId ->

                navController.navigateUp()
                navController.navigate(
                    "${root.route}/${EventRSVPSuccess.route}/${eventTicketId}"
                )
            },
            args = EventExclusiveRSVP.EventExclusiveRSVPArgs(eventId)
        )
    }

}

/**
 * Trace after reserving ticket 7 from the details screen. The stack starts as details → RSVP.
 * onSuccessReserve pops RSVP and pushes success/7. "View ticket" pops the dialog and pushes
 * ticket/7, leaving details → ticket. Back then lands on details.
 */
fun NavGraphBuilder.eventRSVPSuccess(navController: NavController, root: Destination) {

    // With usePlatformDefaultWidth set to false, the dialog content is not held to the platform's
    // default dialog width.
    dialog(
        route = "${root.route}/${EventRSVPSuccess.routeWithArgs}",
        dialogProperties = DialogProperties(
            usePlatformDefaultWidth = false
        )
    ) {
        val navInfo = it.arguments!!
        // The ticket id is converted to Int here, once, and that value is then used both in the
        // ticket route and in EventRSVPArgs.
        val eventTicketId = navInfo.getString("eventTicketId")!!.toInt()

        // onClickViewTicket also pops the success dialog before opening the ticket, so closing the
        // ticket goes straight back past the success dialog.
        EventRSVPSuccessScreen(
            onClickViewTicket = {
                navController.navigateUp()
                navController.navigate(
                    "${root.route}/${EventTicket.route}/${eventTicketId}"
                )
            },
            args = EventRSVPSuccess.EventRSVPArgs(eventTicketId)
        )
    }

}

/**
 * Shows all sessions of one exclusive event. This screen's only navigation is back.
 */
fun NavGraphBuilder.eventExclusiveSessions(navController: NavController, root: Destination) {

    composable(
        route = "${root.route}/${EventExclusiveSessions.routeWithArgs}"
    ) {
        val navInfo = it.arguments!!
        // The eventId must parse as an Int for EventExclusiveSessionsArgs, or toInt throws.
        val eventId = navInfo.getString("eventId")!!

        EventExclusiveSessionsScreen(
            onClickBack = { navController.navigateUp() },
            args = EventExclusiveSessions.EventExclusiveSessionsArgs(eventId.toInt())
        )
    }

}

/**
 * Lists the user's tickets. The route has no arguments, and a ticket click opens the ticket dialog
 * on top of this list.
 */
fun NavGraphBuilder.eventTickets(navController: NavController, root: Destination) {

    composable(route = "${root.route}/${EventTickets.route}") {
        EventTicketsScreen(
            onClickBack = { navController.navigateUp() },
            onClickTicket = {
                navController.navigate(
                    "${root.route}/${EventTicket.route}/${it}"
                )
            }
        )
    }

}

/**
 * Shows one ticket as a dialog. It is reached both from the tickets list and from the RSVP success
 * dialog.
 */
fun NavGraphBuilder.eventTicket(navController: NavController, root: Destination) {

    // Shown as a dialog over the current screen, so onClickBack's navigateUp only removes the dialog
    // and leaves the screen beneath it in place.
    dialog(
        route = "${root.route}/${EventTicket.routeWithArgs}",
        dialogProperties = DialogProperties(
            usePlatformDefaultWidth = false
        )
    ) {
        val navInfo = it.arguments!!
        // The id is held as a String until EventTicketArgs needs it, then converted with toInt. A
        // non-numeric segment throws at that point.
        val eventTicketId = navInfo.getString("eventTicketId")!!

        EventTicketScreen(
            onClickBack = {
                navController.navigateUp()
            },
            args = EventTicket.EventTicketArgs(eventTicketId.toInt())
        )
    }

}

/**
 * Lists offers for the shopId path segment. When opened from the home tab that segment is "-".
 */
fun NavGraphBuilder.offerList(navController: NavController, root: Destination) {

    composable(
        route = "${root.route}/${OfferList.routeWithArgs}"
    ) {
        val navInfo = it.arguments!!
        // The shopId is passed to OfferListArgs exactly as received, including the "-" value, with
        // no conversion.
        val shopId = navInfo.getString("shopId")!!

        OfferListScreen(
            onClickBack = { navController.navigateUp() },
            onClickOffer = {
                navController.navigate(
                    "${root.route}/${OfferDetails.route}/${it}"
                )
            },
            args = OfferList.OfferListArgs(shopId)
        )
    }

}

/**
 * Opens one offer. Its id stays a String, and shop clicks push ShopDetails under the same root.
 */
fun NavGraphBuilder.offerDetails(navController: NavController, root: Destination) {

    composable(
        route = "${root.route}/${OfferDetails.routeWithArgs}"
    ) {
        val navInfo = it.arguments!!
        val offerId = navInfo.getString("offerId")!!

        OfferDetailsScreen(
            onClickBack = { navController.navigateUp() },
            onClickShop = {
                navController.navigate(
                    "${root.route}/${ShopDetails.route}/${it}"
                )
            },
            args = OfferDetails.OfferDetailsArgs(offerId)
        )
    }

}

/**
 * Lists inbox messages. Each click pushes InboxDetails with the clicked id as its segment.
 */
fun NavGraphBuilder.inboxList(navController: NavController, root: Destination) {

    composable(route = "${root.route}/${InboxList.route}") {
        InboxListScreen(
            onClickBack = { navController.navigateUp() },
            onClickInbox = {
                navController.navigate(
                    "${root.route}/${InboxDetails.route}/${it}"
                )
            }
        )
    }

}

/**
 * Opens one inbox message. Its call-to-action is not a fixed route: the screen supplies schemeType
 * and schemeValue.
 */
fun NavGraphBuilder.inboxDetails(navController: NavController, root: Destination) {

    composable(
        route = "${root.route}/${InboxDetails.routeWithArgs}"
    ) {
        val navInfo = it.arguments!!
        val inboxId = navInfo.getString("inboxId")!!

        // onClickCTA hands both scheme values, a null third argument and the NavController to
        // processScheme, which performs whatever navigation follows.
        InboxDetailsScreen(
            onClickBack = { navController.navigateUp() },
            onClickCTA = { schemeType, schemeValue ->
                processScheme(
                    schemeType,
                    schemeValue,
                    null,
                    navController
                )
            },
            args = InboxDetails.InboxDetailsArgs(inboxId)
        )
    }

}
