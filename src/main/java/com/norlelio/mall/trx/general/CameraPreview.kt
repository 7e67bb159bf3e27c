package com.norlelio.mall.trx.general

import android.graphics.Bitmap
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.norlelio.mall.trx.R
import com.norlelio.mall.trx.ui.components.NavigationBar
import com.norlelio.mall.trx.ui.components.Text
import com.norlelio.mall.trx.ui.theme.darkThemeBG
import com.norlelio.mall.trx.ui.theme.defaultDimensions
import com.norlelio.mall.trx.ui.theme.gold
import com.norlelio.mall.trx.ui.theme.greyTonesBlack

/**
 * Full-screen QR scanner: shows the camera's viewfinder and calls onQrcodeScanned with the text of
 * every QR code read from the camera's pictures (see QrCamera). Pictures without a readable QR code
 * are ignored.
 */
@Composable
fun CameraPreview(
    onQrcodeScanned: (String) -> Unit,
    onClickBack: () -> Unit
) {
    val currentOnQrcodeScanned by rememberUpdatedState(onQrcodeScanned)

    // The camera is open while the preview is on screen.
    DisposableEffect(Unit) {
        val onPicture: (Bitmap) -> Unit = { picture ->
            decodeQrCode(picture)?.let { currentOnQrcodeScanned(it) }
        }
        QrCamera.open(onPicture)
        onDispose { QrCamera.close(onPicture) }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(darkThemeBG)
            .statusBarsPadding()
    ) {
        NavigationBar(
            screenTitle = "Scan QR Code",
            onClickBack = onClickBack,
            backButtonIconRes = R.drawable.ic_cancel_with_background
        )
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The camera picture area, with the frame the QR code is held in.
            Box(
                modifier = Modifier
                    .size(260.dp)
                    .background(greyTonesBlack)
                    .border(2.dp, gold)
            )
            Spacer(modifier = Modifier.height(defaultDimensions.medium))
            Text(text = "Place the QR code inside the frame")
        }
    }
}
