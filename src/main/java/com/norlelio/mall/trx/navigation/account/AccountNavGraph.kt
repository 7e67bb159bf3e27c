package com.norlelio.mall.trx.navigation.account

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
import com.norlelio.mall.trx.navigation.rewards.RewardsTab

/**
 * Every account route is prefixed with root.route, so the same screens can be registered under
 * more than one root. Navigation calls must use the same prefix or the route will not match. Login
 * routes use Login.route instead.
 */
fun NavGraphBuilder.accountTab(navController: NavController, root: Destination) {
    composable("${root.route}/${AccountTab.route}") {
        // onCodeOfConduct appends its argument as an extra path segment after the coming-soon
        // route.
        AccountTab(
            onSignUp = { navController.navigate("${Login.route}/${LoginRegister.route}") {
                // Pops every entry above the rewards tab, including this account tab, before
                // opening login. The rewards tab itself stays because popUpTo is not inclusive by
                // default.
                popUpTo("${root.route}/${RewardsTab.route}")
                // Stops a second login entry from being stacked when the same login screen is
                // already on top.
                launchSingleTop = true
            } },
            onSignIn = { navController.navigate("${Login.route}/${LoginPassword.route}") {
                popUpTo("${root.route}/${RewardsTab.route}")
                launchSingleTop = true
            } },
            onMyProfile = { navController.navigate("${root.route}/${MyProfile.route}") },
            onNotificationSettings = { navController.navigate("${root.route}/${NotificationSettings.route}") },
            onMyFavourites = { navController.navigate("${root.route}/${MyFavourites.route}") },
            onEventTickets = { navController.navigate("${root.route}/${EventTickets.route}") },
            onInbox = { navController.navigate("${root.route}/${InboxList.route}") },
            onAboutUs = { navController.navigate("${root.route}/${AboutUs.route}") },
            onContactUs = { navController.navigate("${root.route}/${ContactUs.route}") },
            onPrivacyPolicy = { navController.navigate("${root.route}/${PrivacyPolicy.route}") },
            onTermsConditions = { navController.navigate("${root.route}/${TermsConditions.route}") },
            onLoyaltyProgramme = { navController.navigate("${root.route}/${LoyaltyProgramme.route}") },
            onCodeOfConduct = { navController.navigate("${root.route}/${ComingSoon.route}/${it}") }
        )
    }
}

fun NavGraphBuilder.myProfile(navController: NavController, root: Destination) {
    composable("${root.route}/${MyProfile.route}") {
        MyProfileScreen(
            onBack = { navController.navigateUp() },
            onEditProfile = { navController.navigate("${root.route}/${EditProfile.route}") },
            onChangePassword = { navController.navigate("${root.route}/${ChangePassword.route}") },
            onDeleteAccount = { navController.navigate("${root.route}/${DeleteAccount.route}") }
        )
    }
}

fun NavGraphBuilder.editProfile(navController: NavController, root: Destination) {
    // With usePlatformDefaultWidth = false the dialog is not held to the platform's default dialog
    // width. The same setting is used for every dialog in this file.
    dialog(
        "${root.route}/${EditProfile.route}",
        dialogProperties = DialogProperties(
            usePlatformDefaultWidth = false
        )
    ) {
        EditProfileScreen(
            onBack = { navController.navigateUp() }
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
            onDone = { navController.navigateUp() },
            onForgotPassword = { navController.navigate("${Login.route}/${LoginPassword.route}") {
                // Keeps the account tab and drops the profile and change-password entries above
                // it, so backing out of login lands on the account tab.
                popUpTo("${root.route}/${AccountTab.route}") {
                    // Same as the default. It is written out so that the account tab is plainly
                    // kept.
                    inclusive = false
                }
            } }
        )
    }
}

fun NavGraphBuilder.deleteAccount(navController: NavController, root: Destination) {
    dialog(
        "${root.route}/${DeleteAccount.route}",
        dialogProperties = DialogProperties(
            usePlatformDefaultWidth = false
        )
    ) {
        DeleteAccountScreen(
            onCancel = { navController.navigateUp() }
        )
    }
}

fun NavGraphBuilder.notificationSettings(navController: NavController, root: Destination) {
    composable("${root.route}/${NotificationSettings.route}") {
        NotificationSettingsScreen(
            onBack = { navController.navigateUp() }
        )
    }
}

fun NavGraphBuilder.myFavourites(navController: NavController, root: Destination) {
    composable("${root.route}/${MyFavourites.route}") {
        // The shop id is passed as a path segment, so the ShopDetails route must declare it as an
        // argument.
        MyFavouritesScreen(
            onBack = { navController.navigateUp() },
            onShopDetails = { navController.navigate("${root.route}/${ShopDetails.route}/${it}") }
        )
    }
}

fun NavGraphBuilder.aboutUs(navController: NavController, root: Destination) {
    composable("${root.route}/${AboutUs.route}") {
        // Web pages shown here open under the root prefix, so back returns to the account tab.
        WebView(
            url = "https://content.example/about-us/",
            onBack = { navController.navigateUp() },
            title = "About Us"
        )
    }
}

fun NavGraphBuilder.contactUs(navController: NavController, root: Destination) {
    dialog(
        "${root.route}/${ContactUs.route}",
        dialogProperties = DialogProperties(
            usePlatformDefaultWidth = false
        )
    ) {
        ContactUsScreen(
            onBack = { navController.navigateUp() }
        )
    }
}

fun NavGraphBuilder.privacyPolicy(navController: NavController, root: Destination) {
    composable("${root.route}/${PrivacyPolicy.route}") {
        WebView(
            url = "https://content.example/privacy/",
            onBack = { navController.navigateUp() },
            title = "Privacy Policy"
        )
    }
}

fun NavGraphBuilder.termsConditions(navController: NavController, root: Destination) {
    composable("${root.route}/${TermsConditions.route}") {
        WebView(
            url = "https://content.example/terms/",
            onBack = { navController.navigateUp() },
            title = "Terms & Conditions"
        )
    }
}
