/*
 * Registers the login flow's screens as full-width dialog destinations on a NavGraphBuilder, each
 * routed as the root destination's route plus a screen route. Register passes OTP arguments as
 * Base64 JSON in its own back stack entry's saved state, while reset passes new-password arguments
 * as URL-encoded JSON in the route path. Done and password sign-in search the back stack for the
 * last entry routed "login" and return to the entry just before it, rebuilding that entry's route
 * with getRouteWithParams.
 */
package com.norlelio.mall.trx.navigation.login

import androidx.compose.ui.window.DialogProperties
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.dialog
import com.norlelio.mall.trx.login.LoginDoneScreen
import com.norlelio.mall.trx.login.LoginOTPScreen
import com.norlelio.mall.trx.login.LoginPasswordScreen
import com.norlelio.mall.trx.login.LoginRegisterScreen
import com.norlelio.mall.trx.login.LoginResetNewPasswordScreen
import com.norlelio.mall.trx.login.LoginResetScreen
import com.norlelio.mall.trx.navigation.Destination
import com.norlelio.mall.trx.navigation.Dialog
import com.norlelio.mall.trx.navigation.account.PrivacyPolicy
import com.norlelio.mall.trx.navigation.account.TermsConditions
import com.norlelio.mall.trx.navigation.getRouteWithParams
import com.norlelio.mall.trx.navigation.moshi
import com.norlelio.mall.trx.navigation.navigateUpWithParams
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.Base64
import kotlin.math.max

/**
 * The OTP dialog reads its arguments from the previous back stack entry, so it works when opened
 * from the register dialog, which writes them there; remember keeps the looked-up value across
 * recompositions.
 */
fun NavGraphBuilder.loginOTP(navController: NavController, root: Destination) {
    dialog(
        route = root.route + "/" + LoginOTP.route,
        dialogProperties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        // Arguments are handed over Base64-encoded in the previous entry's saved state
        val encodedJsonArgs = androidx.compose.runtime.remember { navController.previousBackStackEntry?.savedStateHandle?.get<String>("encodedJsonArgs") }
        // Reverses loginRegister's encoding: Base64 text back to UTF-8 bytes, then to the JSON
        // string.
        val jsonArgs = String(Base64.getDecoder().decode(encodedJsonArgs), Charsets.UTF_8)
        val loginOTPArgs = moshi.adapter(LoginOTP.LoginOTPArgs::class.java).fromJson(jsonArgs)

        // The screen is shown only when the JSON parses to non-null args; sign-in closes this
        // dialog before opening the password dialog.
        loginOTPArgs?.let { args ->
            LoginOTPScreen(
                args = args,
                onClickBack = {
                    navController.navigateUp()
                },
                onClickNext = {
                    navController.navigate(root.route + "/" + LoginDone.route)
                },
                onClickSignIn = {
                    navController.navigateUp()
                    navController.navigate(root.route + "/" + LoginPassword.route)
                }
            )
        }

    }
}

fun NavGraphBuilder.loginRegister(navController: NavController, root: Destination) {
    dialog(
        route = root.route + "/" + LoginRegister.route,
        dialogProperties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        // On completion a local Moshi with KotlinJsonAdapterFactory serializes the args, and the
        // Base64 result is stored on the current (register) entry before navigating, so the OTP
        // dialog finds it as its previous entry. Terms and privacy are opened under Dialog's
        // route, not root's.
        LoginRegisterScreen(
            onClickBack = {
                navController.navigateUp()
            },
            onClickComplete = { loginOTPArgs ->
                val moshi = Moshi.Builder().addLast(KotlinJsonAdapterFactory()).build()
                val loginOTPArgsString = moshi.adapter(LoginOTP.LoginOTPArgs::class.java).toJson(loginOTPArgs)
                val encodedJsonArgs = Base64.getEncoder().encodeToString(loginOTPArgsString.toByteArray(Charsets.UTF_8))
                navController.currentBackStackEntry?.savedStateHandle?.set("encodedJsonArgs", encodedJsonArgs)
                navController.navigate(root.route + "/" + LoginOTP.route)
            },
            onClickTerms = {
                navController.navigate(Dialog.route + "/" + TermsConditions.route)
            },
            onClickPrivacy = {
                navController.navigate(Dialog.route + "/" + PrivacyPolicy.route)
            }
        )
    }
}

fun NavGraphBuilder.loginDone(navController: NavController, root: Destination) {
    dialog(
        route = root.route + "/" + LoginDone.route,
        dialogProperties = DialogProperties(usePlatformDefaultWidth = false),
    ) {

        // Example: with entries [A, login, register, otp, done], loginIndex is 1, previousIndex is
        // 0, and the target is A rebuilt with its parameters.
        LoginDoneScreen(
            onClickOK = {
                // Return to the screen that was open before the login flow started
                val backStack = navController.currentBackStack.value
                val loginIndex = backStack.indexOfLast { it.destination.route == "login" }
                val previousIndex = loginIndex - 1

                val previousRoute = backStack[previousIndex].destination.route
                val previousArgs = getRouteWithParams(previousRoute, previousIndex, backStack)

                if (previousRoute.isNullOrEmpty() || previousArgs.isNullOrEmpty()) {
                    // The fallback pops the existing register entry and everything above it,
                    // pushes a new register entry, then navigateUp removes that new entry.
                    navController.navigate(root.route + "/" + LoginRegister.route) {
                        popUpTo(root.route + "/" + LoginRegister.route) {
                            inclusive = true
                        }
                    }
                    navController.navigateUp()
                } else {
                    // Navigating to the rebuilt route while popping the old previousRoute entry
                    // inclusively drops the login entries above it and leaves a fresh copy of the
                    // earlier screen on top.
                    navController.navigate(previousArgs) {
                        popUpTo(previousRoute) {
                            inclusive = true
                        }
                    }
                }
            }
        )
    }
}

fun NavGraphBuilder.loginPassword(navController: NavController, root: Destination) {
    dialog(
        route = root.route + "/" + LoginPassword.route,
        dialogProperties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        // Sign-in clamps previousIndex at 0, so a missing login entry (loginIndex -1 gives max(-2,
        // 0) = 0) reads the first back stack entry. Sign-up uses launchSingleTop so a register
        // dialog already on top is not stacked again.
        LoginPasswordScreen(
            onClickBack = {
                navController.navigateUp()
            },
            onClickSignIn = {
                val backStack = navController.currentBackStack.value
                val loginIndex = backStack.indexOfLast { it.destination.route == "login" }
                val previousIndex = max(loginIndex - 1, 0)
                val previousRoute = backStack[previousIndex].destination.route
                val previousArgs = getRouteWithParams(previousRoute, previousIndex, backStack)

                navigateUpWithParams(previousRoute, previousArgs, navController)
            },
            onClickForgotPassword = {
                navController.navigate(root.route + "/" + LoginReset.route)
            },
            onClickSignUpHere = {
                navController.navigate(root.route + "/" + LoginRegister.route) {
                    launchSingleTop = true
                }
            }
        )
    }
}

fun NavGraphBuilder.loginReset(navController: NavController, root: Destination) {
    dialog(
        route = root.route + "/" + LoginReset.route,
        dialogProperties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        // Reset serializes its args with the top-level moshi, then URL-encodes them into one path
        // segment; "+" is replaced with "%20" because URLEncoder writes spaces as "+", which path
        // decoding would leave as a literal plus.
        LoginResetScreen(
            onClickBack = {
                navController.navigateUp()
            },
            onClickReset = {
                val moshi = moshi.adapter(LoginResetNewPassword.LoginResetNewPasswordArgs::class.java)
                val encodedArgs = URLEncoder.encode(moshi.toJson(it), "UTF-8").replace("+", "%20")
                navController.navigate(root.route + "/" + LoginResetNewPassword.route + "/$encodedArgs")
            }
        )
    }
}

/**
 * The route's placeholder receives the encoded JSON that loginReset appends, and Navigation hands
 * it back decoded as a string argument.
 */
fun NavGraphBuilder.loginResetNewPassword(navController: NavController, root: Destination) {
    dialog(
        route = root.route + "/" + LoginResetNewPassword.route + "/{loginResetNewPasswordArgs}",
        dialogProperties = DialogProperties(usePlatformDefaultWidth = false),
    ) { backStackEntry ->
        val jsonString = backStackEntry.arguments!!.getString("loginResetNewPasswordArgs")
        // If the argument is absent, the dialog renders nothing.
        jsonString?.let {
            val moshi = moshi.adapter(LoginResetNewPassword.LoginResetNewPasswordArgs::class.java)
            // The local adapter shadows the top-level moshi for this block only.
            val args = moshi.fromJson(it)
            args?.let {
                // The screen is composed only when parsing yields non-null args.
                LoginResetNewPasswordScreen(
                    args = args,
                    onClickBack = {
                        navController.navigateUp()
                    },
                    onClickSuccess = {
                        navController.navigate(root.route + "/" + LoginPassword.route) {
                            // Success pops the old password entry and all dialogs above it,
                            // including reset and new-password, then pushes a fresh password
                            // dialog.
                            popUpTo(root.route + "/" + LoginPassword.route) {
                                inclusive = true
                            }
                        }
                    }
                )
            }
        }
    }
}
