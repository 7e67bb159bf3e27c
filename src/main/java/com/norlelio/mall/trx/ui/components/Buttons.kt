/*
 * Compose buttons for the app: filled primary buttons, gold-outlined secondary buttons on the dark
 * background, a circular back button and a configurable accept button. Each one wraps a Material3
 * Button or OutlinedButton and takes its colours, typography and spacing from the theme package's
 * constants and defaultDimensions. Every text label is uppercased with Locale.ROOT, so the result
 * does not depend on the device language. The two "1" variants are full width, and while isLoading
 * is true they are disabled and show a spinner instead of their label. None of these functions
 * holds state of its own: the caller owns the enabled and loading flags and the click handlers.
 */
package com.norlelio.mall.trx.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norlelio.mall.trx.R
import com.norlelio.mall.trx.ui.theme.*
import java.util.Locale

/**
 * Full-width filled button whose content is either a spinner or the label followed by an optional
 * trailing icon. Material supplies the enabled container colour; the disabled grey pair set here
 * applies both when isEnabled is false and while loading.
 */
@Composable
fun PrimaryButton1(
    label: String = "Sign Up",
    onClick: () -> Unit,
    isEnabled: Boolean = true,
    isLoading: Boolean = false,
    trailingIcon: (@Composable () -> Unit)? = null,
) {
    // Passing isEnabled && !isLoading blocks repeated taps while loading, even when the caller
    // leaves isEnabled true.
    Button(
        onClick = onClick,
        modifier =  Modifier.fillMaxWidth(),
        enabled = isEnabled && !isLoading,
        colors = ButtonDefaults.buttonColors(
            disabledContainerColor = GreyTonesLightGrey,
            disabledContentColor = GreyTonesDarkGrey

        ),
        contentPadding = PaddingValues(horizontal = defaultDimensions.medium, vertical = defaultDimensions.small + 3.dp)
    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // While loading, both the label and the trailing icon are hidden, so the button's
            // width comes from fillMaxWidth and not from its text.
            if (isLoading) {

                // The 17dp Box limits the progress indicator to that size, which keeps the loading
                // button's height close to the height of the label row.
                Box(
                    modifier = Modifier
                        .size(17.dp)
                        .padding(end = 0.dp),
                    contentAlignment = Alignment.TopStart // Align to the start
                ) {
                    CircularProgressIndicator(
                        color = GreyTonesWhite,
                        strokeWidth = 2.dp
                    )
                }
            } else {
                // The text colour follows only isEnabled, because the loading branch never reaches
                // this line.
                Text(
                    text = label.uppercase(Locale.ROOT),
                    style = typography.button1,
                    color = if (isEnabled) GreyTonesWhite else GreyTonesDarkGrey
                )
                // The spacer is added only together with an icon, so a button without an icon has
                // no trailing gap after its label.
                if (trailingIcon != null){
                    Spacer(modifier = Modifier.width(defaultDimensions.small))
                    trailingIcon()
                }
            }
        }
    }
}

/**
 * Compact filled button that sizes to its content, with a minimum height of 34dp and zero vertical
 * padding. Unlike the full-width variant, it has no loading state.
 */
@Composable
fun PrimaryButton2(
    label: String = "Navigate",
    onClick: () -> Unit,
    isEnabled: Boolean = true,
) {

    // The -6dp offset moves the drawn button up without changing the space it takes in the layout,
    // so nearby elements are laid out as if it were not shifted.
    Button(
        onClick = onClick,
        modifier = Modifier.defaultMinSize(
            minWidth = ButtonDefaults.MinWidth,
            minHeight = 34.dp
        ).offset(y = (-6).dp),
        enabled = isEnabled,
        colors = ButtonDefaults.buttonColors(
            disabledContainerColor = GreyTonesLightGrey,
            disabledContentColor = GreyTonesDarkGrey
        ),
        contentPadding = PaddingValues(horizontal = defaultDimensions.medium, vertical = 0.dp)
    ) {
        Text(
            text = label.uppercase(Locale.ROOT),
            style = typography.button2,
            color = if (isEnabled) GreyTonesWhite else GreyTonesDarkGrey

        )
    }
}

/**
 * Outlined counterpart of PrimaryButton1 on DarkThemeBG, with the same loading and enabling rules,
 * a gold label and a gold spinner.
 */
@Composable
fun SecondaryButton1(
    label: String = "Sign Up",
    onClick: () -> Unit,
    isEnabled: Boolean = true,
    isLoading: Boolean = false,
    trailingIcon: (@Composable () -> Unit)? = null,
) {
    // The border is always gold, including when the button is disabled; only the content colour
    // changes to dark grey.
    OutlinedButton(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        enabled = isEnabled && !isLoading,
        colors = ButtonDefaults.outlinedButtonColors(
            containerColor = DarkThemeBG,
            contentColor = gold,
            disabledContentColor = GreyTonesDarkGrey
        ),
        border = BorderStroke(1.dp, gold),
        contentPadding = PaddingValues(
            horizontal = defaultDimensions.medium,
            vertical = defaultDimensions.small + 3.dp
        )
    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            if (isLoading) {
                Box(
                    modifier = Modifier
                        .size(17.dp)
                        .padding(end = 0.dp),
                    contentAlignment = Alignment.TopStart // Align to the start
                ) {
                    CircularProgressIndicator(
                        color = gold,
                        strokeWidth = 2.dp
                    )
                }
            } else {
                Text(
                    text = label.uppercase(Locale.ROOT),
                    style = typography.button1,
                    color = if (isEnabled) gold else GreyTonesDarkGrey
                )
                trailingIcon?.let { icon ->
                    Spacer(modifier = Modifier.width(defaultDimensions.small))
                    icon()
                }
            }
        }
    }
}

/**
 * Compact outlined button with no enabled or loading parameters, so it can always be clicked. The
 * label is always gold.
 */
@Composable
fun SecondaryButton2(
    label: String = "Navigate",
    onClick: () -> Unit,
) {
    OutlinedButton(
        onClick = onClick,
        colors = ButtonDefaults.outlinedButtonColors(
            containerColor = DarkThemeBG,
            contentColor = gold,
            disabledContentColor = GreyTonesDarkGrey
        ),
        border = BorderStroke(1.dp, gold),
        contentPadding = PaddingValues(horizontal = defaultDimensions.medium, vertical = defaultDimensions.small)
    ) {
        Text(
            text = label.uppercase(Locale.ROOT),
            style = typography.button2,
            color = gold
        )
    }
}

/**
 * Circular 50dp back button that shows only the back-arrow drawable. contentDescription gives it a
 * spoken label for accessibility.
 */
@Composable
fun RoundedBackButton(
    onClickBack: () -> Unit,
){
    // The button is clipped to a circle before it is sized. Default and pressed elevation are both
    // zero, so no shadow appears around the circle.
    Button(
        onClick = onClickBack,
        modifier = Modifier
            .clip(CircleShape)
            .size(50.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = DarkThemeTile
        ),
        elevation = ButtonDefaults.buttonElevation(
            defaultElevation = 0.dp,
            pressedElevation = 0.dp
        ),
        contentPadding = PaddingValues(defaultDimensions.small)
    ){
        Image(
            painter = painterResource(id = R.drawable.arrow_back_rs),
            contentDescription = "Back Button",
            modifier = Modifier.size(36.dp)
        )
    }
}

/**
 * Cancel makes AcceptButton ignore backgroundColor and draw a transparent button with a grey
 * outline.
 */
enum class ButtonType { Default, Cancel }

/**
 * A full-width button: gold by default, outlined in grey for [ButtonType.Cancel].
 */
@Composable
fun AcceptButton(
    text: String,
    onClick: () -> Unit,
    isDisabled: Boolean = false,
    backgroundColor: androidx.compose.ui.graphics.Color = Gold,
    buttonType: ButtonType = ButtonType.Default,
    fontSize: Int? = null,
    buttonHeight: Int? = null,
) {
    // For Cancel, the container colour is forced to transparent whatever backgroundColor the
    // caller passed.
    val cancel = buttonType == ButtonType.Cancel
    // A grey border is drawn for Cancel and also for any button whose backgroundColor is
    // Transparent, so a transparent button always has a visible edge. If buttonHeight is null,
    // Material's default height is kept; for example, buttonHeight = 48 gives 48.dp.
    Button(
        onClick = onClick,
        enabled = !isDisabled,
        modifier = Modifier.fillMaxWidth().let { if (buttonHeight != null) it.height(buttonHeight.dp) else it },
        border = if (cancel || backgroundColor == androidx.compose.ui.graphics.Color.Transparent) BorderStroke(1.dp, GreyTonesDarkGrey) else null,
        colors = ButtonDefaults.buttonColors(
            containerColor = if (cancel) androidx.compose.ui.graphics.Color.Transparent else backgroundColor,
            disabledContainerColor = GreyTonesLightGrey,
            disabledContentColor = GreyTonesDarkGrey
        )
    ) {
        // fontSize replaces only the size of the button1 style; for example, 14 becomes 14.sp. The
        // text is white unless isDisabled is true, including on a transparent Cancel button.
        androidx.compose.material3.Text(
            text = text.uppercase(Locale.ROOT),
            style = if (fontSize != null) typography.button1.copy(fontSize = fontSize.sp) else typography.button1,
            color = if (isDisabled) GreyTonesDarkGrey else GreyTonesWhite
        )
    }
}
