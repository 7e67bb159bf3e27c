/*
 * Shows a full-screen image preview that fades in and out over 300 ms as visible changes, with a
 * navigation bar above a vertically scrollable image. The bar's back action and the system back
 * press both call onClickBack, leaving hiding to the caller through visible.
 */
package com.norlelio.mall.trx.general

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import com.norlelio.mall.trx.ui.components.NavigationBar
import com.norlelio.mall.trx.ui.theme.darkThemeBG
import com.norlelio.mall.trx.ui.theme.defaultDimensions
import com.skydoves.landscapist.ImageOptions
import com.skydoves.landscapist.glide.GlideImage

@Composable
fun ImagePreviewDialog(
    imageUrl: String,
    screenTitle: String = "",
    onClickBack: () -> Unit,
    visible: Boolean = false
) {
    // Remembered outside AnimatedVisibility, so the scroll offset survives hiding and reshowing
    // while this composable stays composed.
    val scrollState = rememberScrollState()
    AnimatedVisibility(
        visible = visible,
        enter = fadeIn(animationSpec = tween(300)),
        exit = fadeOut(animationSpec = tween(300))
    ) {
        Column(
            modifier = Modifier
                .statusBarsPadding()
                .fillMaxSize()
                .background(
                    color = darkThemeBG
                )
        ) {
            NavigationBar(screenTitle, onClickBack)

            Column(modifier = Modifier.verticalScroll(scrollState)) {
                // FillWidth scales the image to the padded width, so a tall image runs past the
                // screen and the parent verticalScroll makes it reachable.
                GlideImage(
                    imageModel = { imageUrl },
                    modifier = Modifier
                        .padding(horizontal = defaultDimensions.medium),
                    imageOptions = ImageOptions(contentScale = ContentScale.FillWidth)
                )
            }
        }
    }

    // Enabled only while visible, so a hidden preview never swallows back presses meant for the
    // screen beneath.
    BackHandler(visible) {
        onClickBack()
    }
}
