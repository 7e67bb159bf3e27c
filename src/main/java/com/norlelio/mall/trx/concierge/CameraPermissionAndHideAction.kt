/*
 * Combines a camera permission request and closing the bottom sheet into one no-argument callback.
 * It keeps the permission and camera launchers, the context, the view model and the sheet state
 * that these two steps need.
 */
package com.norlelio.mall.trx.concierge

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.material.ModalBottomSheetState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class CameraPermissionAndHideAction(
    private val coroutineScope: CoroutineScope,
    private val context: Context,
    private val requestCameraPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val viewModel: CallForValetViewModel,
    private val cameraLauncher: ManagedActivityResultLauncher<Uri, Boolean>,
    private val sheetState: ModalBottomSheetState
) : () -> Unit {
    override fun invoke() {
        requestCameraPermission(context, requestCameraPermissionLauncher, viewModel, cameraLauncher)
        // requestCameraPermission runs first and synchronously. hide() suspends, so it is launched
        // on the given scope, and invoke returns without waiting for the sheet to close.
        coroutineScope.launch {
            sheetState.hide()
        }
    }
}
