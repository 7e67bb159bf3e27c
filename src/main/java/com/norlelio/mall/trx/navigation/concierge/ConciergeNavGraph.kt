package com.norlelio.mall.trx.navigation.concierge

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
    // the same root or navigate fails to find it. Item details passes its id as the
    // recommendationId query argument, not as a path segment.
    ConciergeTab(
        onServicesClick = { navController.navigate("${root.route}/${ServiceList.route}") },
        onMyBookingsClick = { navController.navigate("${root.route}/${MyBookings.route}") },
        onCallForValetClick = { navController.navigate("${root.route}/${CallForValet.route}") },
        onFindMyCarClick = { navController.navigate("${root.route}/${FindMyCar.route}") },
        onParkingAvailabilityClick = { navController.navigate("${root.route}/${ParkingAvailability.route}") },
        onParkingInfoClick = { navController.navigate("${root.route}/${ParkingInfo.route}") },
        onAIConciergeClick = { navController.navigate("${root.route}/${AIConcierge.route}") },
        onAIConciergeSavedClick = { navController.navigate("${root.route}/${AIConciergeSaved.route}") },
        onAIConciergeItemDetailsClick = { navController.navigate("${root.route}/${AIConciergeDetails.route}?recommendationId=$it") },
        onAIConciergeHistoryClick = { navController.navigate("${root.route}/${AIConciergeHistory.route}") }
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
        onBackClick = {
            navController.popBackStack()
        },
        onBookingClick = {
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

    // An absent bookingId falls back to 0. A non-numeric one throws from toInt before the screen
    // is built, because the argument is read as a String and converted here.
    BookingDetailsScreen(
        args = BookingDetails.BookingDetailsArgs(bookingId = bookingId),
        onBackClick = {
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
        onBackClick = {
            navController.popBackStack()
        },
        onNavigateToServiceDetails = { serviceId ->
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
        onBackClick = {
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

    // The lambda parameter serviceId in onNavigateToBookService shadows the route's serviceId.
    // onNavigateToTerms uses the route value instead. onNavigateToServicesList pops one entry
    // rather than navigating to the list route, so it returns to whatever opened this screen.
    ServiceDetailsScreen(
        args = ServiceDetails.ServiceDetailsArgs(serviceId = serviceId),
        onBackClick = {
            navController.popBackStack()
        },
        onNavigateToBookService = { serviceId ->
            navController.navigate("${root.route}/${BookService.route}/${serviceId}")
        },
        onNavigateToServicesList = {
            navController.popBackStack()
        },
        onNavigateToTerms = {
            navController.navigate("${root.route}/${ServiceTerms.route}/${serviceId}")
        }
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

    // onNavigateToSuccess puts sIds into the bookingIds query as it stands. bookingSuccess splits
    // that string on commas and parses each piece as an Int, so the value's string form must be
    // comma-separated integers. The terms link uses the serviceId parsed from this route, not one
    // from the screen.
    BookServiceScreen(
        args = BookService.BookServiceArgs(serviceId = serviceId),
        onCloseClick = {
            navController.popBackStack()
        },
        onNavigateToSuccess = { sIds ->
            navController.navigate("${root.route}/${BookingSuccess.route}?bookingIds=$sIds")
        },
        onNavigateToTerms = {
            navController.navigate("${root.route}/${ServiceTerms.route}/${serviceId}")
        }
    )
}

/**
 * Like the other dialogs here, usePlatformDefaultWidth = false lets the content set its own width
 * instead of the platform's default dialog width.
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

    // serviceId follows the same rule as the other screens: it is 0 when absent and throws when
    // not numeric.
    ServiceBookingSlotsScreen(
        args = ServiceBookingSlots.ServiceBookingSlotsArgs(serviceId = serviceId),
        onCloseClick = {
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
    // bookingIds is an optional query argument, so it is null when the caller leaves it out, and
    // list is then null too. The !! throws if the entry carries no arguments bundle at all.
    val sIds = it.arguments!!.getString("bookingIds")
    // Spaces are removed before splitting on commas, so "12, 34" becomes [12, 34]. An empty string
    // or a trailing comma leaves an empty piece, and toInt throws NumberFormatException on it.
    val list = sIds?.replace(" ", "")?.split(",")?.toList()?.map { bid ->
        bid.toInt()
    }

    // This pops back to the concierge tab with inclusive = false. Service details, book service
    // and this dialog leave the stack in one step, and the tab itself stays. If that route is not
    // on the back stack, popBackStack returns false and nothing is popped.
    BookingSuccessScreen(
        args = BookingSuccess.BookingSuccessArgs(list),
        onClose = {
            navController.popBackStack(
                route = "${root.route}/${ConciergeTab.route}",
                inclusive = false
            )
        }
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
        onCloseClick = {
            navController.popBackStack()
        },
        onNavigateToAddCar = {
            navController.navigate("${root.route}/${FindMyCarAddCar.route}")
        },
        onSubmitClick = { bookingId ->
            navController.navigate("${root.route}/${BookingDetails.route}/$bookingId")
        }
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
    // The AI concierge dialogs push each other rather than replacing themselves. Switching between
    // saved and history several times stacks one entry per switch, and each back or close pops
    // only one.
    AIConciergeScreen(
        onClose = {
            navController.popBackStack()
        },
        onNavigateToBookmarks = {
            navController.navigate("${root.route}/${AIConciergeSaved.route}")
        },
        onNavigateToHistory = {
            navController.navigate("${root.route}/${AIConciergeHistory.route}")
        }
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
    // ordId is passed on as recommendationId, the query argument that aiConciergeDetails reads.
    AIConciergeSavedScreen(
        onBack = {
            navController.popBackStack()
        },
        onNavigateToDetails = { ordId ->
            navController.navigate("${root.route}/${AIConciergeDetails.route}?recommendationId=$ordId")
        },
        onNavigateToHistory = {
            navController.navigate("${root.route}/${AIConciergeHistory.route}")
        }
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
    AIConciergeHistoryScreen(
        onBack = {
            navController.popBackStack()
        },
        onNavigateToBookmarks = {
            navController.navigate("${root.route}/${AIConciergeSaved.route}")
        }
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

    // recommendationId is kept as a String and defaults to "" when absent, so unlike the Int ids
    // here it is never parsed and cannot throw.
    AIConciergeDetailsScreen(
        args = AIConciergeDetails.AIConciergeDetailsArgs(recommendationId),
        onBack = {
            navController.popBackStack()
        },
        onNavigateToHistory = {
            navController.navigate("${root.route}/${AIConciergeHistory.route}")
        }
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
        onBackClick = {
            navController.popBackStack()
        },
        onAddCarClick = {
            navController.navigate("${root.route}/${FindMyCarAddCar.route}")
        },
        onManageCarsClick = {
            navController.navigate("${root.route}/${FindMyCarManageCars.route}")
        },
        onCallForValetClick = {
            navController.navigate("${root.route}/${CallForValet.route}")
        }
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
        onBackClick = {
            navController.popBackStack()
        }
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
        onBackClick = {
            navController.popBackStack()
        },
        onCallForValetClick = {
            navController.navigate("${root.route}/${CallForValet.route}")
        },
        onEditCarClick = {
            navController.navigate("${root.route}/${FindMyCarAddCar.route}")
        }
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
        onBackClick = {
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

    // The terms dialog is reached from both service details and book service, each passing the
    // serviceId from its own route.
    ServiceTermsConditionsScreen(
        args = ServiceTerms.ServiceTermsArgs(serviceId = serviceId),
        onBack = {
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
    val url = "https://mall-info.example/parking/"
    // The URL and title are fixed for every root, and back from the web view pops only this entry.
    val title = "Parking Info"
    WebView(
        webViewUrl = url,
        onBackClick = {
            navController.popBackStack()
        },
        subMenuName = title
    )
}
