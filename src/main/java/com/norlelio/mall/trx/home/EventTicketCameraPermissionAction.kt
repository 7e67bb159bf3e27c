/*
 * Wraps the camera permission request as a no-argument callback: invoking it passes the launcher
 * and both scan flags to the context's requestCameraPermission extension.
 */
package com.norlelio.mall.trx.home

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

class EventTicketCameraPermissionAction(
    private val context: Context,
    private val launcher: ManagedActivityResultLauncher<String, Boolean>,
    private val isScanQRDialog: MutableState<Boolean>,
    private val isQrcodeScanned: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        context.requestCameraPermission(launcher, isScanQRDialog, isQrcodeScanned)
    }
}
