/*
 * Registers the account section's screens on a NavGraphBuilder, one extension function per screen,
 * for the caller to invoke with a root destination. Every route is the root's route, a slash, and
 * the screen's route, so the same screens can sit under any root, and their callbacks navigate
 * within that root's prefix. Most screens map back to navigateUp, and several are full-width
 * dialogs rather than composables. Login routes sit outside the root prefix, and the callbacks
 * that open them first clear the back stack down to the account tab.
 */
package com.norlelio.mall.trx.navigation.account

import com.norlelio.mall.trx.services.ServerConfig
import androidx.compose.ui.window.DialogProperties
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import androidx.navigation.compose.dialog
import com.norlelio.mall.trx.account.AccountTab
import com.norlelio.mall.trx.account.ChangePasswordScreen
import com.norlelio.mall.trx.account.ContactUsScreen
import com.norlelio.mall.trx.account.DeleteAccountScreen
import com.norlelio.mall.trx.account.EditProfileScreen
import com.norlelio.mall.trx.account.MyFavouritesScreen
import com.norlelio.mall.trx.account.MyProfileScreen
import com.norlelio.mall.trx.account.NotificationSettingsScreen
import com.norlelio.mall.trx.general.WebView
import com.norlelio.mall.trx.navigation.Destination
import com.norlelio.mall.trx.navigation.Login
import com.norlelio.mall.trx.navigation.general.ComingSoon
import com.norlelio.mall.trx.navigation.general.LoyaltyProgramme
import com.norlelio.mall.trx.navigation.home.EventTickets
import com.norlelio.mall.trx.navigation.home.InboxList
import com.norlelio.mall.trx.navigation.directory.ShopDetails
import com.norlelio.mall.trx.navigation.login.LoginPassword
import com.norlelio.mall.trx.navigation.login.LoginRegister

/**
 * Hub of the section: each callback builds a target route string, and that route must be
 * registered in the same graph under the same root, because navigating to an unregistered route
 * throws at runtime.
 */
fun NavGraphBuilder.accountTab(navController: NavController, root: Destination) {
    composable("${root.route}/${AccountTab.route}") {
        // onClickComingSoon appends its argument as an extra path segment after the coming-soon
        // route.
        AccountTab(
            onClickSignUp = { navController.navigate("${Login.route}/${LoginRegister.route}") {
                // Pops every entry above the account tab before opening login. The account tab
                // itself stays because popUpTo is not inclusive by default.
                popUpTo("${root.route}/${AccountTab.route}")
                // If a login screen is already on top, a second one is not pushed, so a repeated
                // tap does not stack two copies.
                launchSingleTop = true
            } },
            onClickSignInHere = { navController.navigate("${Login.route}/${LoginPassword.route}") {
                // Uses the same popUpTo and single-top options as sign-up, so with either entry
                // point the account tab sits directly beneath the login screen.
                popUpTo("${root.route}/${AccountTab.route}")
                launchSingleTop = true
            } },
            onClickMyProfile = { navController.navigate("${root.route}/${MyProfile.route}") },
            onClickNotificationSettings = { navController.navigate("${root.route}/${NotificationSettings.route}") },
            onClickMyFavourites = { navController.navigate("${root.route}/${MyFavourites.route}") },
            onClickEventTickets = { navController.navigate("${root.route}/${EventTickets.route}") },
            onClickInbox = { navController.navigate("${root.route}/${InboxList.route}") },
            onClickAboutUs = { navController.navigate("${root.route}/${AboutUs.route}") },
            onClickContactUs = { navController.navigate("${root.route}/${ContactUs.route}") },
            onClickPrivacyPolicy = { navController.navigate("${root.route}/${PrivacyPolicy.route}") },
            onClickTermsConditions = { navController.navigate("${root.route}/${TermsConditions.route}") },
            onClickLoyaltyProgramme = { navController.navigate("${root.route}/${LoyaltyProgramme.route}") },
            onClickComingSoon = { navController.navigate("${root.route}/${ComingSoon.route}/${it}") }
        )
    }
}

/**
 * The edit, change-password and delete targets reuse this root prefix, so their builders below
 * must be registered with the same root.
 */
fun NavGraphBuilder.myProfile(navController: NavController, root: Destination) {
    composable("${root.route}/${MyProfile.route}") {
        MyProfileScreen(
            onClickBack = { navController.navigateUp() },
            onClickEdit = { navController.navigate("${root.route}/${EditProfile.route}") },
            onClickChangePassword = { navController.navigate("${root.route}/${ChangePassword.route}") },
            onClickDeleteAccount = { navController.navigate("${root.route}/${DeleteAccount.route}") }
        )
    }
}

fun NavGraphBuilder.editProfile(navController: NavController, root: Destination) {
    // As a dialog destination, the screen is drawn over the profile screen while staying on the
    // back stack, so navigateUp on back dismisses it and returns to the profile.
    dialog(
        "${root.route}/${EditProfile.route}",
        dialogProperties = DialogProperties(
            usePlatformDefaultWidth = false
        )
    ) {
        EditProfileScreen(
            onClickBack = { navController.navigateUp() }
        )
    }
}

fun NavGraphBuilder.changePassword(navController: NavController, root: Destination) {
    dialog(
        "${root.route}/${ChangePassword.route}",
        dialogProperties = DialogProperties(
            usePlatformDefaultWidth = false
        )
    ) {
        ChangePasswordScreen(
            onClickBack = { navController.navigateUp() },
            onLogout = { navController.navigate("${Login.route}/${LoginPassword.route}") {
                // Pops every entry above the account tab, including this dialog and the profile
                // screen, so back from login lands on the account tab. inclusive = false keeps the
                // tab itself, which is also the default.
                popUpTo("${root.route}/${AccountTab.route}") {
                    inclusive = false
                }
            } }
        )
    }
}

fun NavGraphBuilder.deleteAccount(navController: NavController, root: Destination) {
    // Shown as a full-width dialog over the profile screen, like edit profile, and closed with
    // navigateUp.
    dialog(
        "${root.route}/${DeleteAccount.route}",
        dialogProperties = DialogProperties(
            usePlatformDefaultWidth = false
        )
    ) {
        DeleteAccountScreen(
            onClickBack = { navController.navigateUp() }
        )
    }
}

fun NavGraphBuilder.notificationSettings(navController: NavController, root: Destination) {
    composable("${root.route}/${NotificationSettings.route}") {
        NotificationSettingsScreen(
            onClickBack = { navController.navigateUp() }
        )
    }
}

fun NavGraphBuilder.myFavourites(navController: NavController, root: Destination) {
    composable("${root.route}/${MyFavourites.route}") {
        MyFavouritesScreen(
            onClickBack = { navController.navigateUp() },
            onClickItem = { navController.navigate("${root.route}/${ShopDetails.route}/${it}") }
        )
    }
}

fun NavGraphBuilder.aboutUs(navController: NavController, root: Destination) {
    composable("${root.route}/${AboutUs.route}") {
        WebView(
            urlToRender = ServerConfig.contentBase + "about-us/",
            onClickBack = { navController.navigateUp() },
            screenTitle = "About Us"
        )
    }
}

fun NavGraphBuilder.contactUs(navController: NavController, root: Destination) {
    // Contact us opens as a full-width dialog, like the profile dialogs above.
    dialog(
        "${root.route}/${ContactUs.route}",
        dialogProperties = DialogProperties(
            usePlatformDefaultWidth = false
        )
    ) {
        ContactUsScreen(
            onClickBack = { navController.navigateUp() }
        )
    }
}

fun NavGraphBuilder.privacyPolicy(navController: NavController, root: Destination) {
    composable("${root.route}/${PrivacyPolicy.route}") {
        WebView(
            urlToRender = ServerConfig.contentBase + "privacy/",
            onClickBack = { navController.navigateUp() },
            screenTitle = "Privacy Policy"
        )
    }
}

fun NavGraphBuilder.termsConditions(navController: NavController, root: Destination) {
    composable("${root.route}/${TermsConditions.route}") {
        WebView(
            urlToRender = ServerConfig.contentBase + "terms/",
            onClickBack = { navController.navigateUp() },
            screenTitle = "Terms & Conditions"
        )
    }
}
