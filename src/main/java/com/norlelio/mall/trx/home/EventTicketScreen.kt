/*
 * Shows an event ticket screen where the user scans a QR code to check in to the event. The
 * composable observes reservation, loading, refresh and QR values from a view model built from the
 * ticket arguments. It also keeps local flags for the scanner overlay, the scanned state and the
 * success dialog. Tapping "Scan QR" checks the camera permission, asking for it when missing, and
 * then opens the camera preview. A scanned value is written into the view model's qrcode, which
 * restarts the check-in effect.
 */
package com.norlelio.mall.trx.home

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.clickable
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import com.norlelio.mall.trx.analyics.Analytics
import com.norlelio.mall.trx.general.CameraPreview
import com.norlelio.mall.trx.navigation.home.EventTicket
import com.norlelio.mall.trx.tools.showSimpleToast
import com.norlelio.mall.trx.tools.BackPressHandler
import com.norlelio.mall.trx.ui.components.AlertDialog
import com.norlelio.mall.trx.ui.components.NavigationBar
import com.norlelio.mall.trx.ui.theme.darkThemeBG

@Composable
fun EventTicketScreen(args: EventTicket.EventTicketArgs, onClickBack: () -> Unit) {
    // The anonymous object's enclosing method supplies the tracked screen name, and the safe call
    // passes null if none is found.
    Analytics.trackScreenView(object {}.javaClass.enclosingMethod?.name)
    // The factory hands the ticket arguments to the view model, and viewModel() returns the same
    // instance across recompositions for this owner.
    val viewModel: EventTicketViewModel = viewModel(factory = EventTicketFactory(args))
    val eventReservation by viewModel.eventReservation.observeAsState()
    val profile by viewModel.profile.observeAsState()
    val membership by viewModel.membership.observeAsState()
    val qrcode by viewModel.qrcode.observeAsState()
    val isLoading by viewModel.isLoading.observeAsState()
    val isRefreshing by viewModel.isRefreshing.observeAsState()
    var isScanQRDialog by remember { mutableStateOf(false) }
    // These flags are kept as MutableState holders, not just delegated vars, so the holders can be
    // passed to EventTicketOutcomeHandler while the delegated vars below read and write the same
    // state.
    val successDialogState = remember { mutableStateOf(false) }
    var isSuccessDialog by successDialogState
    val qrcodeScannedState = remember { mutableStateOf(false) }
    var isQrcodeScanned by qrcodeScannedState
    val scrollState = rememberScrollState()
    val screenWidthDp = LocalConfiguration.current.screenWidthDp
    val context = LocalContext.current

    val requestCameraPermissionLauncher =
        rememberLauncherForActivityResult(
            contract = ActivityResultContracts.RequestPermission(),
            onResult = { isGranted ->
                if (isGranted) {
                    isScanQRDialog = true
                    // Resetting the scanned flag lets the next scan result pass the guard in the
                    // LaunchedEffect below.
                    isQrcodeScanned = false
                } else {
                    showSimpleToast("Permission not granted by the user.")
                }
            },
        )

    // Opens the scanner right away when the camera permission is already granted
    fun requestCameraPermission(
        context: Context,
        launcher: ManagedActivityResultLauncher<String, Boolean>
    ) {
        // When the permission is already held, the scanner opens at once; otherwise the launcher's
        // result callback opens it after the user grants access.
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            isScanQRDialog = true
            isQrcodeScanned = false
        } else {
            launcher.launch(Manifest.permission.CAMERA)
        }
    }

    // Checks in once a new QR code has been scanned
    LaunchedEffect(qrcode) {
        // The effect restarts only when qrcode changes, so scanning the same value again does not
        // start a second check-in. Null or empty codes are skipped, as is any code seen while the
        // scanned flag is set.
        if (!qrcode.isNullOrEmpty() && !isQrcodeScanned) {
            // The view model and both state holders go to the outcome handler, so the check-in
            // result can be applied outside this composable.
            viewModel.createEventAttendance(qrcode!!, EventTicketOutcomeHandler(viewModel, qrcodeScannedState, successDialogState))
        }
    }

    Scaffold(
        topBar = {
            NavigationBar("My Event Ticket", onClickBack)
        },
        containerColor = darkThemeBG
    ) {
        // Before the LiveData has a value, isRefreshing is null, and comparing with true treats
        // that as not refreshing.
        val swipeRefreshState = rememberSwipeRefreshState(isRefreshing == true)
        SwipeRefresh(
            state = swipeRefreshState,
            onRefresh = EventTicketRefreshAction(viewModel)
        ) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(it)
                    .verticalScroll(scrollState),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // A null isLoading counts as not loading, so the button appears as soon as a
                // reservation exists and no load is reported.
                if (eventReservation != null && isLoading != true) {
                    Text(
                        text = "Scan QR",
                        color = Color.White,
                        modifier = Modifier.clickable {
                            requestCameraPermission(context, requestCameraPermissionLauncher)
                        }
                    )
                }
            }
        }
    }

    AlertDialog(
        isVisible = isSuccessDialog,
        title = "Success",
        description = "You have successfully checked in to the event.",
        positiveText = "OK",
        onClickNegative = { isSuccessDialog = false },
        onDismissRequest = { isSuccessDialog = false },
        onClickPositive = { isSuccessDialog = false }
    )

    // Drawn after the Scaffold and dialog so the preview covers them. Because AnimatedVisibility
    // is always visible, this if decides whether the overlay exists.
    if (isScanQRDialog) {
        val fadeInSpec: EnterTransition = fadeIn(animationSpec = tween(durationMillis = 300))
        val fadeOutSpec: ExitTransition = fadeOut(animationSpec = tween(durationMillis = 300))

        AnimatedVisibility(
            visible = true,
            modifier = Modifier.fillMaxSize(),
            enter = fadeInSpec,
            exit = fadeOutSpec
        ) {
            // Writing the scanned data into the view model's qrcode changes the LaunchedEffect
            // key, which starts the check-in.
            CameraPreview(
                onQrcodeScanned = { data ->
                    viewModel.qrcode.value = data
                    isScanQRDialog = false
                },
                onClickBack = {
                    isScanQRDialog = false
                }
            )
        }

        // This handler is composed only while the scanner is open, and back then closes the
        // overlay.
        BackPressHandler {
            isScanQRDialog = false
        }
    }

    BackPressHandler {
        // Only an explicit false allows leaving the screen. While isLoading is null or true, back
        // presses are ignored.
        if (isLoading == false) {
            onClickBack()
        }
    }

}
