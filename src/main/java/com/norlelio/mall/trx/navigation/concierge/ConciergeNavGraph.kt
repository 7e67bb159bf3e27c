/*
 * Registers the concierge section's destinations on a Compose navigation graph, each under a route
 * made of the given root destination's route plus the screen's own route. Full screens go in
 * through composable. Overlays such as booking, terms, valet, booking slots and the AI concierge
 * panels go in through dialog with usePlatformDefaultWidth set to false, so the dialog content is
 * not held to the platform's default dialog width. Values such as serviceId, bookingId, bookingIds
 * and recommendationId travel as path segments. Each is read back as a string from the back stack
 * entry's arguments and parsed before it reaches the screen inside an args object. Back actions
 * pop the shared NavController, and forward actions either navigate to root-prefixed strings built
 * here or go through handler objects made from the same controller and root.
 */
package com.norlelio.mall.trx.navigation.concierge

import com.norlelio.mall.trx.services.ServerConfig
import androidx.compose.ui.window.DialogProperties
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import androidx.navigation.compose.dialog
import com.norlelio.mall.trx.concierge.AIConciergeDetailsScreen
import com.norlelio.mall.trx.concierge.AIConciergeHistoryScreen
import com.norlelio.mall.trx.concierge.AIConciergeSavedScreen
import com.norlelio.mall.trx.concierge.AIConciergeScreen
import com.norlelio.mall.trx.concierge.AllServicesScreen
import com.norlelio.mall.trx.concierge.BookServiceScreen
import com.norlelio.mall.trx.concierge.BookingDetailsScreen
import com.norlelio.mall.trx.concierge.BookingSuccessScreen
import com.norlelio.mall.trx.concierge.CallForValetScreen
import com.norlelio.mall.trx.concierge.ConciergeTab
import com.norlelio.mall.trx.concierge.MyBookingsScreen
import com.norlelio.mall.trx.concierge.ParkingAvailabilityScreen
import com.norlelio.mall.trx.concierge.ServiceBookingSlotsScreen
import com.norlelio.mall.trx.concierge.ServiceDetailsScreen
import com.norlelio.mall.trx.concierge.ServiceListScreen
import com.norlelio.mall.trx.concierge.ServiceTermsConditionsScreen
import com.norlelio.mall.trx.general.WebView
import com.norlelio.mall.trx.navigation.Destination
import unnamed.FindMyCarAddCarScreen
import unnamed.FindMyCarManageCarsScreen
import unnamed.FindMyCarScreen

// ----------------------------------------------------------------
// Concierge Tab
// ----------------------------------------------------------------
fun NavGraphBuilder.conciergeTab(
    navController: NavController,
    root: Destination
) = composable(
    route = "${root.route}/${ConciergeTab.route}"
) {
    // Every target route is prefixed with root.route, so each destination must be registered under
    // the same root or navigate fails to find it.
    ConciergeTab(
        onClickService = ConciergeTabOpenServiceDetails(navController, root),
        onClickMyBookings = ConciergeTabToMyBookings(navController, root),
        onClickCarForValet = ConciergeTabToCallForValet(navController, root),
        onClickFindMyCar = ConciergeTabToFindMyCar(navController, root),
        onClickSignInHere = ConciergeTabToLoginPassword(navController, root),
        onClickAIConcierge = ConciergeTabToAIConcierge(navController, root),
        onClickParkingInfo = ConciergeTabToParkingInfo(navController, root),
        onClickCarParkAvailability = ConciergeTabToParkingAvailability(navController, root),
        onClickComingSoon = ConciergeTabToComingSoon(navController, root),
        onClickAllServices = ConciergeTabToAllServices(navController, root)
    )
}

// ----------------------------------------------------------------
// My Bookings
// ----------------------------------------------------------------
fun NavGraphBuilder.myBookings(
    navController: NavController,
    root: Destination
) = composable(
    route = "${root.route}/${MyBookings.route}"
) {  backstackEntry ->
    MyBookingsScreen(
        onClickBack = {
            navController.popBackStack()
        },
        onClickBooking = {
            navController.navigate("${root.route}/${BookingDetails.route}/$it")
        }
    )
}

// ----------------------------------------------------------------
// Booking Details
// ----------------------------------------------------------------
fun NavGraphBuilder.bookingDetails(
    navController: NavController,
    root: Destination
) = composable(
    route = "${root.route}/${BookingDetails.routeWithArgs}"
) { backstackEntry ->
    val bookingId = backstackEntry.arguments!!.getString("bookingId")?.toInt() ?: 0

    // bookingId is the segment that myBookings appends in onClickBooking, read back under the key
    // bookingId. A segment of "42" becomes 42, and a missing value falls back to 0, so the screen
    // is still built. A non-numeric segment makes toInt throw a NumberFormatException before the
    // screen is composed. The same parse-or-zero pattern is repeated for serviceId in the service
    // details, book service, booking slots and terms destinations, so a change to one should be
    // mirrored in the others.
    BookingDetailsScreen(
        args = BookingDetails.BookingDetailsArgs(bookingId = bookingId),
        onClickBack = {
            navController.popBackStack()
        }
    )
}

// ----------------------------------------------------------------
// Service List
// ----------------------------------------------------------------
fun NavGraphBuilder.serviceList(
    navController: NavController,
    root: Destination
) = composable(
    route = "${root.route}/${ServiceList.route}"
) { _ ->
    ServiceListScreen(
        onClickBack = {
            navController.popBackStack()
        },
        onClickService = { serviceId ->
            navController.navigate("${root.route}/${ServiceDetails.route}/${serviceId}")
        }
    )
}

// ----------------------------------------------------------------
// All Services
// ----------------------------------------------------------------
fun NavGraphBuilder.allServices(
    navController: NavController,
    root: Destination
) = composable(
    route = "${root.route}/${AllServices.route}"
) {  backstackEntry ->
    AllServicesScreen(
        onClickBack = {
            navController.popBackStack()
        }
    )
}

// ----------------------------------------------------------------
// Service Details
// ----------------------------------------------------------------
fun NavGraphBuilder.serviceDetails(
    navController: NavController,
    root: Destination
) = composable(
    route = "${root.route}/${ServiceDetails.routeWithArgs}"
) { backstackEntry ->
    val serviceId = backstackEntry.arguments!!.getString("serviceId")?.toInt() ?: 0

    // Book this takes the service id from the screen; the booking slots use the route value.
    ServiceDetailsScreen(
        args = ServiceDetails.ServiceDetailsArgs(serviceId = serviceId),
        onClickBack = ServiceDetailsNavigateUp(navController),
        onClickBookThis = ServiceDetailsToBookService(navController, root),
        onClickSignInHere = ServiceDetailsToLoginPassword(navController),
        onClickViewBookingSlots = NavigateToServiceBookingSlots(navController, root, serviceId)
    )
}

// ----------------------------------------------------------------
// Book a service modal
// ----------------------------------------------------------------
fun NavGraphBuilder.bookService(
    navController: NavController,
    root: Destination
) = dialog(
    route = "${root.route}/${BookService.routeWithArgs}",
    dialogProperties = DialogProperties(
        usePlatformDefaultWidth = false
    )
) { backstackEntry ->
    val serviceId = backstackEntry.arguments!!.getString("serviceId")?.toInt() ?: 0

    // onClickBook puts the booking ids into the bookingIds path segment as they stand.
    // bookingSuccess splits that string on commas and parses each piece as an Int, so it must be
    // comma-separated integers. The terms link uses the serviceId parsed from this route, not one
    // from the screen.
    BookServiceScreen(
        args = BookService.BookServiceArgs(serviceId = serviceId),
        onClickBack = BookServiceNavigateBack(navController),
        onClickBook = BookServiceOpenBookingSuccess(navController, root),
        onClickTerms = BookServiceOpenTerms(navController, root, serviceId)
    )
}

/**
 * Registered as a full-width dialog, so it is drawn over the entry below it rather than replacing
 * that entry's screen. Its serviceId is read and parsed exactly like the other numeric route
 * arguments: absent gives 0 and non-numeric text throws. The !! on arguments throws if the entry
 * has no arguments bundle at all.
 */
fun NavGraphBuilder.serviceBookingSlots(
    navController: NavController,
    root: Destination
) = dialog(
    route = "${root.route}/${ServiceBookingSlots.routeWithArgs}",
    dialogProperties = DialogProperties(
        usePlatformDefaultWidth = false
    )
) { backstackEntry ->
    val serviceId = backstackEntry.arguments!!.getString("serviceId")?.toInt() ?: 0

    // Back pops only this dialog's entry, so whatever entry sits below it on the stack is shown
    // again. The screen receives just the parsed id, not the raw string, so any validation of the
    // id happens before this call.
    ServiceBookingSlotsScreen(
        args = ServiceBookingSlots.ServiceBookingSlotsArgs(serviceId = serviceId),
        onClickBack = {
            navController.popBackStack()
        }
    )
}

// ----------------------------------------------------------------
// Success
// ----------------------------------------------------------------
fun NavGraphBuilder.bookingSuccess(
    navController: NavController,
    root: Destination
) = dialog(
    route = "${root.route}/${BookingSuccess.routeWithArgs}",
    dialogProperties = DialogProperties(
        usePlatformDefaultWidth = false
    )
) {
    // bookingIds is the path argument of the route. The !! throws if the entry carries no
    // arguments bundle at all.
    val bookingIds = it.arguments!!.getString("bookingIds")
    // Spaces are stripped before splitting, so "12, 15" becomes "12,15", then ["12", "15"], then
    // [12, 15]. If the argument is absent, the safe calls make list null, and that null is passed
    // into BookingSuccessArgs unchanged. An empty string splits into one empty piece, and a
    // trailing comma such as "12," yields an empty last piece. In both cases toInt throws, so the
    // sender must not leave empty entries.
    val list = bookingIds?.replace(" ", "")?.split(",")?.toList()?.map { bid ->
        bid.toInt()
    }

    // View booking pops back to the concierge tab with inclusive = false and opens my bookings
    // above it, so service details, book service and this dialog leave the stack.
    BookingSuccessScreen(
        args = BookingSuccess.BookingSuccessArgs(list),
        onClickViewBooking = BookingSuccessOpenMyBookings(navController, root)
    )
}

// ----------------------------------------------------------------
// Call For Valet modal
// ----------------------------------------------------------------
fun NavGraphBuilder.callForValet(
    navController: NavController,
    root: Destination
) = dialog(
    route = "${root.route}/${CallForValet.route}",
    dialogProperties = DialogProperties(
        usePlatformDefaultWidth = false
    )
) { entry ->
    CallForValetScreen(
        onClickBack = CallForValetNavigateBack(navController),
        onClickSignInHere = CallForValetOpenLogin(navController),
        onClickComingSoon = CallForValetOpenComingSoon(navController, root)
    )
}

// ----------------------------------------------------------------
// AI Concierge modal
// ----------------------------------------------------------------
fun NavGraphBuilder.aiConcierge(
    navController: NavController,
    root: Destination
) = dialog(
    route = "${root.route}/${AIConcierge.route}",
    dialogProperties = DialogProperties(
        usePlatformDefaultWidth = false
    )
) {
    // The AI concierge dialogs push each other rather than replacing themselves. Opening saved,
    // then history and a plan stacks one entry per step, and each back or close pops
    // only one.
    AIConciergeScreen(
        onClickBack = AiConciergeNavigateBack(navController),
        onClickShop = AiConciergeOpenShopDetails(navController, root),
        onClickSaved = AiConciergeOpenSaved(navController, root)
    )
}

// ----------------------------------------------------------------
// AI Concierge bookmarks modal
// ----------------------------------------------------------------
fun NavGraphBuilder.aiConciergeSaved(
    navController: NavController,
    root: Destination
) = dialog(
    route = "${root.route}/${AIConciergeSaved.route}",
    dialogProperties = DialogProperties(
        usePlatformDefaultWidth = false
    )
) {
    // The id is passed on as recommendationId, the path argument that aiConciergeDetails reads.
    AIConciergeSavedScreen(
        onClickBack = AiConciergeSavedNavigateBack(navController),
        onClickRecommendation = AiConciergeSavedOpenDetails(navController, root),
        onClickHistory = AiConciergeSavedOpenHistory(navController, root)
    )
}

// ----------------------------------------------------------------
// AI Concierge History modal
// ----------------------------------------------------------------
fun NavGraphBuilder.aiConciergeHistory(
    navController: NavController,
    root: Destination
) = dialog(
    route = "${root.route}/${AIConciergeHistory.route}",
    dialogProperties = DialogProperties(
        usePlatformDefaultWidth = false
    )
) {
    // History offers only two actions: back, and opening a recommendation through a handler built
    // with root. Because of that, the details dialog it leads to must be registered under the same
    // root by aiConciergeDetails. Back pops just this entry, in line with the one-entry-per-step
    // stacking of the AI concierge dialogs.
    AIConciergeHistoryScreen(
        onClickBack = AiConciergeHistoryNavigateBack(navController),
        onClickRecommendation = AiConciergeHistoryOpenDetails(navController, root)
    )
}

// ----------------------------------------------------------------
// AI Concierge Details modal
// ----------------------------------------------------------------
fun NavGraphBuilder.aiConciergeDetails(
    navController: NavController,
    root: Destination
) = dialog(
    route = "${root.route}/${AIConciergeDetails.routeWithArgs}",
    dialogProperties = DialogProperties(
        usePlatformDefaultWidth = false
    )
) { backStackEntry ->
    val recommendationId = backStackEntry.arguments!!.getString("recommendationId") ?: ""

    // Unlike the numeric ids in this graph, recommendationId is passed through as text without
    // parsing, so any string value is accepted. When the argument is absent, the screen receives
    // an empty string instead of failing. The shop action uses a handler built with root, so the
    // destination it opens is expected under the same root prefix as the rest of this graph.
    AIConciergeDetailsScreen(
        args = AIConciergeDetails.AIConciergeDetailsArgs(recommendationId),
        onClickBack = AiConciergeDetailsNavigateBack(navController),
        onClickShop = AiConciergeDetailsOpenShopDetails(navController, root)
    )
}


// ----------------------------------------------------------------
// Find Your Car
// ----------------------------------------------------------------
fun NavGraphBuilder.findMyCar(
    navController: NavController,
    root: Destination
) = composable(
    route = "${root.route}/${FindMyCar.route}"
) { _ ->
    FindMyCarScreen(
        onClickAddCar = FindMyCarToAddCar(navController, root),
        onClickManageCars = FindMyCarToManageCars(navController, root),
        onClickSignIn = FindMyCarToLoginPassword(navController),
        onClickBack = FindMyCarNavigateUp(navController)
    )
}

// ----------------------------------------------------------------
// Add Car
// ----------------------------------------------------------------
fun NavGraphBuilder.findMyCarAddCar(
    navController: NavController,
    root: Destination
) = composable(
    route = "${root.route}/${FindMyCarAddCar.route}"
) { _ ->
    FindMyCarAddCarScreen(
        onClickBack = FindMyCarAddCarNavigateUp(navController)
    )
}

// ----------------------------------------------------------------
// Manage Cars
// ----------------------------------------------------------------
fun NavGraphBuilder.findMyCarManageCars(
    navController: NavController,
    root: Destination
) = composable(
    route = "${root.route}/${FindMyCarManageCars.route}"
) { _ ->
    FindMyCarManageCarsScreen(
        onClickBack = FindMyCarManageCarsNavigateUp(navController),
        onClickAddCar = FindMyCarManageCarsToAddCar(navController, root),
        onClickSignIn = FindMyCarManageCarsToLoginPassword(navController)
    )
}

// ----------------------------------------------------------------
// Parking Availability
// ----------------------------------------------------------------
fun NavGraphBuilder.parkingAvailability(
    navController: NavController,
    root: Destination
) = composable(
    route = "${root.route}/${ParkingAvailability.route}"
) { _ ->
    ParkingAvailabilityScreen(
        onClickBack = {
            navController.popBackStack()
        }
    )
}

// ----------------------------------------------------------------
// Service Terms
// ----------------------------------------------------------------
fun NavGraphBuilder.serviceTerms(
    navController: NavController,
    root: Destination
) = dialog(
    route = "${root.route}/${ServiceTerms.routeWithArgs}",
    dialogProperties = DialogProperties(
        usePlatformDefaultWidth = false
    )
) { backstackEntry ->
    val serviceId = backstackEntry.arguments!!.getString("serviceId")?.toInt() ?: 0

    // serviceId arrives from bookService, which passes the id parsed from its own route to
    // onClickTerms. As a result, the terms shown always match the route the booking dialog was
    // opened with, not a value held by the screen. Back pops only this dialog, which brings back
    // the booking dialog beneath it.
    ServiceTermsConditionsScreen(
        args = ServiceTerms.ServiceTermsArgs(serviceId = serviceId),
        onClickBack = {
            navController.popBackStack()
        }
    )
}

// ----------------------------------------------------------------
// Parking Info
// ----------------------------------------------------------------
fun NavGraphBuilder.parkingInfo(
    navController: NavController,
    root: Destination
) = composable(
    route = "${root.route}/${ParkingInfo.route}"
) { _ ->
    val url = ServerConfig.mallInfoBase + "parking/"
    // The address is joined with plain string concatenation, with no separator handling. With a
    // base ending in "info/", the result ends in "info/parking/". If mallInfoBase lacks a trailing
    // slash, "parking/" is glued directly onto its last path segment. The title is a fixed literal
    // passed straight to the web view.
    val title = "Parking Info"
    // The generic web view renders the assembled address and shows the fixed title. Its back
    // action pops this composable entry, which returns to the screen that navigated to parking
    // info, such as the concierge tab through its parking info handler.
    WebView(
        urlToRender = url,
        onClickBack = {
            navController.popBackStack()
        },
        screenTitle = title
    )
}
