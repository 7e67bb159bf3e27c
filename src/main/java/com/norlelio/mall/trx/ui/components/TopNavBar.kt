/*
 * Draws a full-width top bar under the status bar, with a circular back icon at the left and an
 * optional text button at the right, placed by a ConstraintLayout. The bar's background fades from
 * transparent to a dark tile color once the given scroll position passes a threshold, so the bar
 * can float over content and turn solid as it scrolls. One loading flag governs both controls:
 * while it is true, back taps are ignored and the right button is disabled and shows a spinner in
 * place of its label.
 */
package com.norlelio.mall.trx.ui.components

import androidx.annotation.DrawableRes
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import com.norlelio.mall.trx.R
import com.norlelio.mall.trx.ui.theme.body1Bold
import com.norlelio.mall.trx.ui.theme.darkThemeTile
import com.norlelio.mall.trx.ui.theme.defaultDimensions
import com.norlelio.mall.trx.ui.theme.gold
import com.norlelio.mall.trx.ui.theme.greyTonesDarkGrey
import com.norlelio.mall.trx.ui.theme.typography

@Composable
fun TopNavBar(
    rightText: String = "",
    isEnabledRightText: Boolean = true,
    isLoadingRightText: Boolean = false,
    onClickRightText: () -> Unit = {},
    isBackButton: Boolean = true,
    onClickBack: () -> Unit = {},
    rightTextColor: Color = gold,
    loadingIndicatorColor: Color = gold,
    scrollState: ScrollState? = null,
    @DrawableRes backButtonIconRes: Int = R.drawable.ic_back_with_background
) {
    // Without a scroll state the position counts as 0, so the bar stays transparent.
    val scroll = scrollState?.value ?: 0
    // ScrollState.value is in pixels: a value of 49 keeps the target transparent, while 50 or more
    // switches it to darkThemeTile.
    val scrollTreshold = 50
    // Each time the target flips across the threshold, the color animates to it over 400 ms
    // instead of jumping.
    val backgroundColor by animateColorAsState(
        targetValue = if (scroll >= scrollTreshold) darkThemeTile else Color.Transparent,
        animationSpec = tween(400)
    )



    Box(
        contentAlignment = Alignment.TopStart,
    ) {
        ConstraintLayout(
            modifier = Modifier
                .fillMaxWidth()
                .background(backgroundColor)
                .padding(top = defaultDimensions.small)
                .statusBarsPadding()
        ) {
            val (backRef, centerRef, rightRef) = createRefs()


            // back btn
            val painter = painterResource(id = backButtonIconRes)
            Image(
                painter = painter,
                contentDescription = "Back",
                modifier = Modifier
                    .clip(CircleShape)
                    .constrainAs(backRef) {
                        // Linking both top and bottom to the parent centers the icon vertically,
                        // and the start margin insets it from the left edge.
                        top.linkTo(parent.top)
                        bottom.linkTo(parent.bottom)
                        start.linkTo(parent.start, margin = defaultDimensions.medium)
                    }
                    .clickable {
                        // Taps are dropped while loading, so the user cannot navigate away during
                        // an in-flight right-button action.
                        if (!isLoadingRightText)
                            onClickBack()
                    }
            )

            //right text btn
            if (rightText != "") {
                val colors = ButtonDefaults.buttonColors(
                    backgroundColor = Color.Transparent,
                    contentColor = rightTextColor,
                    disabledBackgroundColor = Color.Transparent,
                    disabledContentColor = greyTonesDarkGrey
                )
                // The button is disabled when either the caller disables it or loading is on, and
                // its disabled colors keep the transparent background and turn the content grey.
                val buttonEnabled = isEnabledRightText && !isLoadingRightText
                // Zero default and pressed elevation make the button render as plain text with no
                // shadow.
                val elevation = ButtonDefaults.elevation(0.dp, 0.dp)
                Button(
                    onClick = onClickRightText,
                    modifier = Modifier.clipToBounds().constrainAs(rightRef) {
                        // The button is pinned to the right edge with no margin and centered
                        // vertically like the back icon.
                        end.linkTo(parent.end)
                        top.linkTo(parent.top)
                        bottom.linkTo(parent.bottom)
                    },
                    enabled = buttonEnabled,
                    elevation = elevation,
                    colors = colors,
                ) {
                    // The 20 dp spinner replaces the label while loading, and the button is
                    // disabled for that time.
                    if (isLoadingRightText)
                        CircularProgressIndicator(
                            modifier = Modifier.size(20.dp),
                            color = loadingIndicatorColor,
                            strokeWidth = 2.dp
                        )
                    else {
                        // The label only shows when not loading, so its enabled state equals
                        // isEnabledRightText here, and the explicit color matches the button's own
                        // disabled grey.
                        Text(
                            text = rightText,
                            style = typography.body1Bold,
                            color = if (isEnabledRightText) rightTextColor else greyTonesDarkGrey
                        )
                    }
                }
            }
        }
    }
}
