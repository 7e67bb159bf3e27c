/*
 * Lets the user redeem a reward by scanning a store QR code with the camera. A view model built
 * from the navigation args exposes the reward and a loading flag as LiveData. The Scan button, the
 * QR image and the "Tap to scan" text all call requestCameraPermission, which opens a full-screen
 * camera preview once permission is held. A scanned code goes to useReward. On success the coupon
 * and voucher wallets are refreshed and onSuccess receives the uid. On failure the shared
 * DataRepository dialog fields are set. Back navigation and scan taps only work while isLoading is
 * exactly false.
 */
package com.norlelio.mall.trx.rewards

import android.content.pm.PackageManager
import android.util.Log
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.core.content.ContextCompat
import androidx.compose.runtime.livedata.observeAsState
import androidx.lifecycle.viewmodel.compose.viewModel
import com.norlelio.mall.trx.R
import com.norlelio.mall.trx.analyics.Analytics
import com.norlelio.mall.trx.general.CameraPreview
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.navigation.rewards.RewardUseScanQR
import com.norlelio.mall.trx.services.DataRepository
import com.norlelio.mall.trx.tools.BackPressHandler
import com.norlelio.mall.trx.tools.showSimpleToast
import com.norlelio.mall.trx.ui.components.NavigationBar
import com.norlelio.mall.trx.ui.components.Text
import com.norlelio.mall.trx.ui.theme.darkThemeBG
import com.norlelio.mall.trx.ui.theme.defaultDimensions
import com.norlelio.mall.trx.ui.theme.body1Bold
import com.norlelio.mall.trx.ui.theme.typography

@Composable
fun RewardUseScanQRScreen(
    args: RewardUseScanQR.RewardUseScanQRArgs,
    onClickBack: () -> Unit,
    onSuccess: (uid: String) -> Unit,
) {

    // The screen name comes from the method that encloses an anonymous object. That method is this
    // composable, so no string literal is needed. If there is no enclosing method, the safe call
    // passes null.
    Analytics.trackScreenView(object {}.javaClass.enclosingMethod?.name)

    // viewModel() uses the factory only when it first creates the instance for the current owner,
    // so later recompositions reuse that view model and its args.
    val viewModel: RewardUseScanQRViewModel = viewModel(factory = RewardUseScanQRFactory(args))
    val reward by viewModel.getReward().observeAsState()
    // observeAsState yields null until the LiveData emits. The checks below compare against false
    // and true explicitly, so a null value disables taps and back navigation and shows no spinner.
    val isLoading by viewModel.isLoading.observeAsState()
    // Guards against acting on more than one scan result. It is reset to false each time the
    // preview is opened and set to true once useReward reports back.
    var isQrcodeScanned by remember { mutableStateOf(false) }
    var isCameraPreviewDialog by remember { mutableStateOf(false) }

    /** Request Camera **/
    val context = LocalContext.current
    // The system permission result arrives here. Only a grant opens the preview; a denial just
    // shows a toast.
    val requestCameraPermissionLauncher =
        rememberLauncherForActivityResult(contract = ActivityResultContracts.RequestPermission()) { isGranted: Boolean ->
            if (isGranted) {
                Log.i("kilo", "Permission granted")
                isQrcodeScanned = false
                isCameraPreviewDialog = true
            } else {
                Log.i("kilo", "Permission denied")
                showSimpleToast("Permission not granted by the user.")
            }
        }

    // Skips the system prompt when CAMERA is already granted and opens the preview directly.
    // Otherwise it defers to the launcher callback above.
    fun requestCameraPermission() {
        if (ContextCompat.checkSelfPermission(
                context,
                android.Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            // Resetting the scan guard before opening the preview lets the new session accept a
            // code.
            isQrcodeScanned = false
            isCameraPreviewDialog = true
        } else {
            requestCameraPermissionLauncher.launch(android.Manifest.permission.CAMERA)
        }
    }

    /** Request Camera End **/

    Scaffold(
        containerColor = darkThemeBG,
    ) { paddingValues ->
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier.statusBarsPadding()
        ) {
            // The back arrow is ignored unless isLoading is exactly false, so navigation cannot
            // leave while a redemption is pending.
            NavigationBar(
                screenTitle = "Use Reward",
                onClickBack = {
                    if (isLoading == false) {
                        onClickBack()
                    }
                },
                rightText = "Scan",
                isLoadingRightText = isLoading == true,
                isEnabledRightText = isLoading == false,
                onClickRightText = {
                    requestCameraPermission()
                }
            )
            Spacer(Modifier.height(defaultDimensions.large))
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = defaultDimensions.large)
            ) {
                Text(
                    text = "Instructions",
                    style = typography.body1Bold,
                )
                Spacer(Modifier.height(defaultDimensions.small))
                Text(
                    text = "Please scan the QR code at the store to redeem the reward.",
                    textAlign = TextAlign.Center,
                )
                Spacer(Modifier.height(defaultDimensions.large * 2))
                val painter = painterResource(R.drawable.ic_scan_qr)
                Image(
                    painter = painter,
                    contentDescription = "Scan QR",
                    modifier = if (isLoading == false) {
                        // Taps are attached only when not loading. Otherwise a bare Modifier makes
                        // the image inert.
                        Modifier.clickable {
                            requestCameraPermission()
                        }
                    } else {
                        Modifier
                    }
                )

                Spacer(Modifier.height(defaultDimensions.medium))
                Text(
                    text = "Tap to scan",
                    style = typography.body1Bold,
                    modifier = if (isLoading == false) {
                        // Same rule as the image, so every scan entry point is disabled together
                        // while loading.
                        Modifier.clickable {
                            requestCameraPermission()
                        }
                    } else {
                        Modifier
                    }
                )
            }
        }
    }

    // This is composed after the Scaffold, so the preview draws on top of the instructions rather
    // than replacing them.
    if (isCameraPreviewDialog) {
        AnimatedVisibility(
            visible = isCameraPreviewDialog,
            enter = fadeIn(animationSpec = tween(300)),
            exit = fadeOut(animationSpec = tween(300)),
        ) {
            // On a scan, the preview closes first. useReward then runs only if nothing is loading
            // and no earlier result has been handled in this session.
            CameraPreview(
                onQrcodeScanned = {
                    isCameraPreviewDialog = false
                    if (isLoading == false && isQrcodeScanned == false) {
                        // Passes the currently observed reward, which may still be null, and the
                        // scanned string. The callback receives an Outcome and an optional uid.
                        viewModel.useReward(reward, it) { outcome, uid ->
                            isQrcodeScanned = true
                            // An outcome that is neither Success nor Failure only marks the scan
                            // as handled and shows nothing.
                            if (outcome is Outcome.Success) {
                                viewModel.getCouponWallet()
                                viewModel.getVoucherWallet()
                                // A null uid is passed on as an empty string.
                                onSuccess(uid ?: "")
                            } else if (outcome is Outcome.Failure) {
                                // The error is shown by writing to the shared DataRepository
                                // fields instead of local state, so the dialog is drawn outside
                                // this screen.
                                DataRepository.dialogTitle.value = "Error"
                                DataRepository.dialogMessage.value = "Failed to use reward. Please try again."
                                DataRepository.isDialogShown.value = true
                            }
                        }
                    }
                },
                onClickBack = {
                    isCameraPreviewDialog = false
                }
            )
        }

        // While the preview is visible, back closes it instead of leaving the screen.
        BackPressHandler(onBackPressed = {
            isCameraPreviewDialog = false
        })
    }

    // Screen-level back follows the same exact-false loading rule as the navigation bar's back
    // arrow.
    BackPressHandler(onBackPressed = {
        if (isLoading == false) {
            onClickBack()
        }
    })
}
