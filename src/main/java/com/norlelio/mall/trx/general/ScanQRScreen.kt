package com.norlelio.mall.trx.general

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.runtime.Composable

import com.norlelio.mall.trx.tools.BackPressHandler

/**
 * CameraPreview stays composed until the 300 ms fade-out ends. BackPressHandler sits outside
 * AnimatedVisibility and is composed only while isVisible is true.
 */
@Composable
fun ScanQRScreen(
    isVisible: Boolean,
    onScanned: (String) -> Unit,
    onBack: () -> Unit
) {
    // Animated Content
    AnimatedVisibility(
        visible = isVisible,
        enter = fadeIn(animationSpec = tween(300)),
        exit = fadeOut(animationSpec = tween(300)),
    ) {
        CameraPreview(
            onQrcodeScanned = { onScanned(it) },
            onClickBack = { onBack() }
        )
    }

    // Back Handler
    if (isVisible) {
        BackPressHandler(onBackPressed = onBack)
    }
}
