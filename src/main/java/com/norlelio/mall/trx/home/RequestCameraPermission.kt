package com.norlelio.mall.trx.home

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.core.content.ContextCompat

/**
 * Opens the scanner right away when the camera permission is already granted, otherwise asks for
 * it through launcher (whose result opens the scanner).
 */
fun Context.requestCameraPermission(
    launcher: ManagedActivityResultLauncher<String, Boolean>,
    isScanQRDialog: MutableState<Boolean>,
    isQrcodeScanned: MutableState<Boolean>
) {
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
        isScanQRDialog.value = true
        // Cleared so a new scan can check in again after an earlier success.
        isQrcodeScanned.value = false
    } else {
        launcher.launch(Manifest.permission.CAMERA)
    }
}
