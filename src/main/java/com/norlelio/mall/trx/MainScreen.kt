/*
 * Shows the app's main screen: a full-size map WebView with the navigation graph drawn over it, a
 * bottom tab bar, and two alert dialogs. All screen state comes from MainViewModel, whose LiveData
 * belong to DataRepository, so other code opens dialogs or queues a reference by writing to the
 * repository. A pending reference is opened once the user is logged in and is then cleared through
 * the same repository values.
 */
package com.norlelio.mall.trx

import android.webkit.WebView
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.norlelio.mall.trx.manager_crm.CRMManager
import com.norlelio.mall.trx.navigation.BottomNavigation
import com.norlelio.mall.trx.navigation.Directory
import com.norlelio.mall.trx.navigation.Login
import com.norlelio.mall.trx.navigation.RootNavigation
import com.norlelio.mall.trx.navigation.currentScreenAsState
import com.norlelio.mall.trx.navigation.processScheme
import com.norlelio.mall.trx.navigation.switchTab
import com.norlelio.mall.trx.navigation.login.LoginPassword
import com.norlelio.mall.trx.services.DataRepository
import com.norlelio.mall.trx.services.ServerConfig
import com.norlelio.mall.trx.tools.getColor
import com.norlelio.mall.trx.ui.components.AlertDialog
import com.norlelio.mall.trx.ui.theme.darkThemeBG

@Composable
fun MainScreen() {
    // The getters forward to DataRepository, so a write to the repository from anywhere updates
    // these observed states.
    val model = viewModel<MainViewModel>()
    val dialogTitle by model.dialogTitle.observeAsState()
    val dialogMessage by model.dialogMessage.observeAsState()
    val isDialogShown by model.isDialogShown.observeAsState()
    val isSessionExpiredDialog by model.isSessionExpiredDialog.observeAsState()

    // Referral
    val referenceType by model.referenceType.observeAsState()
    val referenceId by model.referenceId.observeAsState()
    val referenceCategory by model.referenceCategory.observeAsState()
    // Read when the effect runs but not used as a key, so a change to it alone does not restart
    // the effect.
    val isLoggedIn by model.isLoggedIn.observeAsState()

    val navController = rememberNavController()
    // Drives both the selected bottom tab and the overlay background chosen below.
    val currentSelectedItem by currentScreenAsState(navController)

    // Open a pending reference once the user is logged in, then clear it
    // Keyed on the screen shown too, so one tapped while signed out opens when the sign-in screens close.
    LaunchedEffect(referenceType, navController.currentBackStackEntryAsState().value) {
        // Compared with true so a null, not-yet-set login state counts as logged out.
        if (referenceType != null && isLoggedIn == true) {
            try {
                processScheme(
                    referenceType,
                    referenceCategory,
                    referenceId,
                    navController
                )
                // Clearing referenceType restarts the effect, which then does nothing because of
                // the null check.
                DataRepository.referenceType.value = null
                DataRepository.referenceCategory.value = null
                DataRepository.referenceId.value = null

            } catch (e: Exception) {
                // Values are not cleared on failure, so the same reference is tried again on the
                // next back stack change.
                e.printStackTrace()
            }
        }
    }

    Scaffold(
        bottomBar = {
            BottomNavigation(currentSelectedItem) { selected ->
                switchTab(navController, selected = selected)
            }
        },
        containerColor = darkThemeBG
    ) { paddingValues ->
        AndroidView(
            factory = {
                var webview = DataRepository.webview
                webview.value = WebView(it).apply {
                    settings.javaScriptEnabled = true
                    settings.useWideViewPort = true
                    settings.domStorageEnabled = true
                    setBackgroundColor(getColor(R.color.darkThemeBG))
                    // JavaScript must be enabled above for the page to reach this object under the
                    // name MapCallbackHandler.
                    addJavascriptInterface(
                        AmapCompose(it),
                        "MapCallbackHandler"
                    )
                    loadUrl(ServerConfig.mapPageUrl)
                }
                return@AndroidView webview.value!!
            },
            modifier = Modifier.fillMaxSize().background(darkThemeBG)
        )
        // Drawn after the WebView, so on the Directory route its transparent background lets the
        // map show through.
        RootNavigation(
            navController,
            Modifier
                .padding(bottom = paddingValues.calculateBottomPadding())
                .background(if (currentSelectedItem.route == Directory.route) Color.Transparent else darkThemeBG)
        )
    }

    // Both callbacks that act only hide the dialog, and null title or message fall back to
    // placeholder text.
    AlertDialog(
        isDialogShown == true,
        dialogTitle ?: "Title",
        dialogMessage ?: "Message",
        "Try Again",
        null,
        { DataRepository.isDialogShown.value = false },
        {},
        { DataRepository.isDialogShown.value = false }
    )

    // Session expired
    AlertDialog(
        isSessionExpiredDialog == true,
        "Session expired",
        "It looks like you've been inactive for a while. Please log in again to continue.",
        "Log in",
        null,
        {
            DataRepository.isSessionExpiredDialog.value = false
            CRMManager.logout()
            // launchSingleTop keeps a second password screen off the stack when one is already on
            // top.
            navController.navigate("${Login.route}/${LoginPassword.route}") {
                launchSingleTop = true
            }
        },
        {},
        {}
    )
}
