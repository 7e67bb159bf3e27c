/*
 * Registers shared screens on a navigation graph. Each extension adds one destination whose route
 * is the caller's root route plus a fixed suffix, so the same screen can be reached under
 * different roots. Plain text and loyalty content open as full screens. Coming soon, privacy and
 * terms open as dialogs that are not held to the platform's default dialog width. Every back
 * action calls navigateUp on the given controller.
 */
package com.norlelio.mall.trx.navigation.general

import com.norlelio.mall.trx.services.ServerConfig
import androidx.compose.ui.window.DialogProperties
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import androidx.navigation.compose.dialog
import com.norlelio.mall.trx.general.ComingSoonScreen
import com.norlelio.mall.trx.general.PlainTextScreen
import com.norlelio.mall.trx.general.WebView
import com.norlelio.mall.trx.navigation.Destination
import com.norlelio.mall.trx.navigation.account.PrivacyPolicy
import com.norlelio.mall.trx.navigation.account.TermsConditions
import java.util.Base64

fun NavGraphBuilder.plainText(navController: NavController,
                              root: Destination) {
    // For example, a root route of "home" registers this screen as "home/" followed by
    // PlainText.routeWithArgs.
    composable(
        route = "${root.route}/${PlainText.routeWithArgs}",
    ) {
        // Both arguments arrive Base64-encoded
        val screenTitle = it.arguments!!.getString(PlainText.screenTitleArg)!!
        val content = it.arguments!!.getString(PlainText.contentArg)!!
        PlainTextScreen(
            content = String(Base64.getDecoder().decode(content)),
            screenTitle = String(Base64.getDecoder().decode(screenTitle)),
            onClickBack = { navController.navigateUp() }
        )
    }
}

fun NavGraphBuilder.comingSoon(navController: NavController,
                               root: Destination) {
    dialog(route = "${root.route}/${ComingSoon.routeWithArgs}",
        dialogProperties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        // Unlike plainText, this title is shown as received, with no Base64 decoding, and is
        // looked up by a literal key.
        val screenTitle = it.arguments!!.getString("screenTitle")!!
        ComingSoonScreen(
            screenTitle = screenTitle,
            onClickBack = { navController.navigateUp() }
        )
    }
}

fun NavGraphBuilder.loyaltyProgramme(navController: NavController,
                                     root: Destination) {
    composable(
        route = "${root.route}/${LoyaltyProgramme.route}"
    ) {
        WebView(
            urlToRender = ServerConfig.contentBase + "loyalty-programme/",
            onClickBack = { navController.navigateUp() },
            screenTitle = "Loyalty Programme"
        )
    }
}

fun NavGraphBuilder.privacyPolicyDialog(navController: NavController,
                                        root: Destination) {
    dialog(route = "${root.route}/${PrivacyPolicy.route}",
        dialogProperties = DialogProperties(usePlatformDefaultWidth = false),
        ) {
        WebView(
            urlToRender = ServerConfig.contentBase + "privacy/",
            onClickBack = { navController.navigateUp() },
            screenTitle = "Privacy Policy"
        )
    }
}

fun NavGraphBuilder.termsConditionsDialog(navController: NavController,
                                          root: Destination) {
    dialog(route = "${root.route}/${TermsConditions.route}",
        dialogProperties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        WebView(
            urlToRender = ServerConfig.contentBase + "terms/",
            onClickBack = { navController.navigateUp() },
            screenTitle = "Terms & Conditions"
        )
    }
}
