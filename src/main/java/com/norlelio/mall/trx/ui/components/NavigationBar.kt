/*
 * Draws a top bar with a back image on the left, a title centred across the full width, and one
 * right-hand slot. The right slot shows, in priority order, a custom icon button, a favourite
 * toggle, a text button that can show a spinner, or a plain spacer. The bar's background fades
 * from transparent to a solid tile colour once the supplied scroll position reaches 50 pixels. A
 * single ConstraintLayout pins every element to the parent's edges. Callers keep all the state and
 * get clicks back through the lambda parameters.
 */
package com.norlelio.mall.trx.ui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import com.norlelio.mall.trx.R
import com.norlelio.mall.trx.ui.theme.body1
import com.norlelio.mall.trx.ui.theme.body1Bold
import com.norlelio.mall.trx.ui.theme.DarkThemeTile
import com.norlelio.mall.trx.ui.theme.Gold
import com.norlelio.mall.trx.ui.theme.GreyTonesDarkGrey
import com.norlelio.mall.trx.ui.theme.GreyTonesWhite
import com.norlelio.mall.trx.ui.theme.Typography
import com.norlelio.mall.trx.ui.theme.defaultDimensions

/**
 * The right-slot flags are checked in order: isRightButton wins over isFavoriteButton, and both
 * win over rightText. The rightText-related parameters only take effect when both flags are false,
 * except that isLoadingRightText also affects whether the back image is clickable.
 */
@Composable
fun NavigationBar(
    screenTitle: String? = null,
    onClickBack: () -> Unit,
    isEnabledBack: Boolean = true,
    isFavoriteButton: Boolean = false,
    onClickFavourite: () -> Unit = {},
    isFavourite: Boolean = false,
    scrollState: ScrollState? = null,
    rightText: String = "",
    isLoadingRightText: Boolean = false,
    isEnabledRightText: Boolean = false,
    isBoldRightText: Boolean = true,
    onClickRightText: () -> Unit = {},
    rightTextColor: Color = Gold,
    loadingIndicatorColor: Color = Gold,
    isRightButton: Boolean = false,
    onClickRightButton: () -> Unit = {},
    rightButtonIconResId: Int = R.drawable.ic_heart,
    backButtonIconRes: Int = R.drawable.ic_back_with_background,
) {

    // The threshold is inclusive and measured in scroll pixels. A value of 49 keeps the bar
    // transparent, and 50 or more makes it solid. A null scrollState counts as 0, so the bar stays
    // transparent.
    val defaultOffset = (scrollState?.value ?: 0) >= 50

    // Each crossing of the threshold, in either direction, runs a 400 ms colour fade rather than
    // switching at once.
    val backgroundColor by animateColorAsState(
        if (defaultOffset) DarkThemeTile else Color.Transparent,
        tween(400)
    )

    Box {

        // The background is applied before both paddings, so the colour also fills the top inset
        // and the status-bar area.
        ConstraintLayout(
            modifier = Modifier
                .fillMaxWidth()
                .background(backgroundColor)
                .padding(top = defaultDimensions.small)
                .statusBarsPadding()
        ) {

            // All right-slot branches share the rightButton reference, because only one of them is
            // composed at a time.
            val (backButton, title, rightButton) = createRefs()

            // BACK

            val backButtonModifier = Modifier
                .clip(CircleShape)
                .constrainAs(backButton) {
                    // Top and bottom links centre the image vertically, and the start link insets
                    // it from the left edge.
                    top.linkTo(parent.top)
                    bottom.linkTo(parent.bottom)
                    start.linkTo(parent.start, margin = defaultDimensions.medium)
                }

            // The back image stops being clickable only when isEnabledBack is false and
            // isLoadingRightText is true at the same time. For example, isEnabledBack = false with
            // no loading still gives a clickable image.
            val backButtonModifierComplete =
                if (isEnabledBack || !isLoadingRightText) {
                    backButtonModifier.clickable { onClickBack() }
                } else backButtonModifier

            // The modifier clips to a circle before clickable is added, so the press ripple stays
            // circular.
            Image(
                painter = painterResource(id = backButtonIconRes),
                contentDescription = "Back",
                modifier = backButtonModifierComplete,
            )

            // TITLE

            Text(
                text = screenTitle ?: "",
                style = Typography.body1Bold,
                color = GreyTonesWhite,
                modifier = Modifier.constrainAs(title) {
                    // The title is linked to both the start and end of the parent, so it centres
                    // on the whole bar, not on the gap between the side elements. A null title
                    // shows as empty text.
                    top.linkTo(parent.top)
                    bottom.linkTo(parent.bottom)
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                }
            )

            // BUTTON / TEXT


            if (isRightButton) {
                // Transparent container colours and zero elevation in both states leave only the
                // white-tinted icon visible.
                Button(
                    modifier = Modifier
                        .clipToBounds()
                        .clip(CircleShape)
                        .constrainAs(rightButton) {
                            end.linkTo(parent.end)
                            top.linkTo(parent.top)
                            bottom.linkTo(parent.bottom)
                        },
                    onClick = onClickRightButton,
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color.Transparent,
                    ),
                    elevation = ButtonDefaults.buttonElevation(
                        defaultElevation = 0.dp,
                        pressedElevation = 0.dp,
                    )
                ) {
                    Icon(
                        painter = painterResource(id = rightButtonIconResId),
                        contentDescription = "Right button",
                        tint = GreyTonesWhite,
                    )
                }
            }
            else if (isFavoriteButton) {
                // This branch is reached only when isRightButton is false. Its click goes to
                // onClickFavourite.
                Button(
                    modifier = Modifier
                        .clipToBounds()
                        .clip(CircleShape)
                        .constrainAs(rightButton) {
                            end.linkTo(parent.end)
                            top.linkTo(parent.top)
                            bottom.linkTo(parent.bottom)
                        },
                    onClick = onClickFavourite,
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color.Transparent,
                    ),
                    elevation = ButtonDefaults.buttonElevation(
                        defaultElevation = 0.dp,
                        pressedElevation = 0.dp,
                    )
                ) {
                    // The active heart is drawn as an untinted Image, so the drawable keeps its
                    // own colours. The inactive heart is an Icon tinted white.
                    if (isFavourite) {
                        Image(
                            painterResource(id = R.drawable.ic_heart_active),
                            contentDescription = "Favourite active"
                        )
                    }
                    else {
                        Icon(
                            painter = painterResource(id = R.drawable.ic_heart),
                            contentDescription = "Favourite",
                            tint = GreyTonesWhite,
                        )
                    }
                }
            }
            else {
                // An empty rightText draws no button. Instead, an unconstrained 49dp spacer adds
                // its height to the bar's size.
                if (rightText != "") {
                    // This button has no circle clip, unlike the icon buttons. It is enabled only
                    // when isEnabledRightText is true and nothing is loading, so clicks are
                    // ignored while the spinner shows.
                    Button(
                        modifier = Modifier
                            .clipToBounds()
                            .constrainAs(rightButton) {
                                end.linkTo(parent.end)
                                top.linkTo(parent.top)
                                bottom.linkTo(parent.bottom)
                            },
                        onClick = onClickRightText,
                        enabled = isEnabledRightText && !isLoadingRightText,
                        colors = ButtonDefaults.buttonColors(
                            containerColor = Color.Transparent,
                            contentColor = rightTextColor,
                            disabledContainerColor = Color.Transparent,
                            disabledContentColor = GreyTonesDarkGrey,
                        ),
                        elevation = ButtonDefaults.buttonElevation(
                            defaultElevation = 0.dp,
                            pressedElevation = 0.dp,
                        )
                    ) {
                        // While loading, a 20dp spinner replaces the text inside the same button.
                        if (isLoadingRightText) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(20.dp),
                                color = loadingIndicatorColor,
                                strokeWidth = 2.dp
                            )
                        }
                        else {
                            // The explicit colour overrides the button's content colour. It uses
                            // rightTextColor when isEnabledRightText is true and dark grey
                            // otherwise, independent of the loading flag.
                            Text(
                                text = rightText,
                                style = if (isBoldRightText) Typography.body1Bold else Typography.body1,
                                color = if (isEnabledRightText) rightTextColor else GreyTonesDarkGrey,
                            )
                        }
                    }
                } else Box(modifier = Modifier.height(49.dp))
            }
        }
    }
}
