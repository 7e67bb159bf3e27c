/*
 * Bundles everything the camera option of a bottom sheet needs into one object that can be called
 * as a no-argument callback. Each call passes those dependencies to requestCameraPermission first
 * and only then starts closing the sheet.
 */
package com.norlelio.mall.trx.rewards

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class CameraSheetAction (
    private val coroutineScope: CoroutineScope,
    private val context: Context,
    private val requestCameraPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val viewModel: ReceiptSubmitViewModel,
    private val cameraLauncher: ManagedActivityResultLauncher<Uri, Boolean>,
    private val cameraImageLoaded: MutableState<Boolean>,
    private val sheetState: ModalBottomSheetState,
) : () -> Unit {
    override fun invoke() {
        requestCameraPermission(context, requestCameraPermissionLauncher,viewModel, cameraLauncher, cameraImageLoaded)
        // hide() suspends while the sheet animates, so it runs in a coroutine, and invoke returns
        // without waiting for the sheet to close.
        coroutineScope.launch { sheetState.hide() }
    }
}
