/*
 * Stateless composables that draw labelled rows from theme spacing, colours and typography. Fields
 * lays out a full-width row with the title group on one side and the value group on the other,
 * plus an optional click target and an optional divider underneath. ToggleField pairs a wrapping
 * label with a Switch and an optional spinner. VerticalField stacks a title above a value. No
 * state is held here: callers supply every value and handle clicks and toggles.
 */
package com.norlelio.mall.trx.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Switch
import androidx.compose.material.SwitchDefaults
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp

import com.norlelio.mall.trx.R
import com.norlelio.mall.trx.ui.theme.body1
import com.norlelio.mall.trx.ui.theme.body1Bold
import com.norlelio.mall.trx.ui.theme.body2
import com.norlelio.mall.trx.ui.theme.defaultDimensions
import com.norlelio.mall.trx.ui.theme.gold
import com.norlelio.mall.trx.ui.theme.goldTranslucent
import com.norlelio.mall.trx.ui.theme.greyTonesDarkGrey
import com.norlelio.mall.trx.ui.theme.greyTonesLightGrey
import com.norlelio.mall.trx.ui.theme.greyTonesWhite
import com.norlelio.mall.trx.ui.theme.typography

/**
 * Vertical padding depends on isShowingBottomBorder: medium when a divider follows, small
 * otherwise. The row only reacts to taps when isClickable and isEnabled are both true.
 */
@Composable
fun Fields(
    title: String,
    value: String = "",
    isClickable: Boolean = false,
    isBoldValue: Boolean = true,
    isShowingBottomBorder: Boolean = false,
    isHideArrow: Boolean = true,
    leadingIconResId: Int? = null,
    trailingIconResId: Int? = null,
    titleTextStyle: TextStyle = typography.body1,
    horizontalArrangement: Arrangement.Horizontal = Arrangement.SpaceBetween,
    onFieldClick: () -> Unit = {},
    isEnabled: Boolean = true
) {
    Column {
        Row(
            modifier = if (isClickable && isEnabled) {
                // clickable comes before padding, so the touch area covers the padded region as
                // well as the content.
                Modifier
                    .fillMaxWidth()
                    .clickable { onFieldClick() }
                    .padding(
                        horizontal = defaultDimensions.medium,
                        vertical = if (isShowingBottomBorder) defaultDimensions.medium else defaultDimensions.small
                    )
            } else {
                // Non-clickable and disabled rows use the same width and padding, so switching
                // isEnabled changes only the click handling and the value colour, not the layout.
                Modifier
                    .fillMaxWidth()
                    .padding(
                        horizontal = defaultDimensions.medium,
                        vertical = if (isShowingBottomBorder) defaultDimensions.medium else defaultDimensions.small
                    )
            },
            horizontalArrangement = horizontalArrangement,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The small spacer is added only with the icon, so a row without an icon starts
                // its title flush at the padding edge.
                if (leadingIconResId != null) {
                    Icon(
                        painter = painterResource(leadingIconResId),
                        contentDescription = "Icon",
                        modifier = Modifier
                            .size(20.dp),
                        tint = greyTonesWhite
                    )
                    Spacer(Modifier.width(defaultDimensions.small))
                }

                // The title is limited to one line, which keeps every row the same height however
                // long the title is.
                Text(
                    text = title,
                    style = titleTextStyle,
                    maxLines = 1
                )
            }


            // With the default SpaceBetween arrangement, this group is pushed to the trailing
            // edge, opposite the title group.
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Only the value turns dark grey when disabled; the title keeps titleTextStyle's
                // colour either way.
                Text(
                    text = value,
                    style = if (isBoldValue) typography.body1Bold else typography.body1,
                    maxLines = 1,
                    color = if (isEnabled) greyTonesWhite else greyTonesDarkGrey
                )

                // isEnabled is not checked here, so a disabled row with isClickable still shows
                // the chevron but ignores taps.
                if (isClickable || !isHideArrow) {
                    // if clickable, show right arrow regardless of isHideArrow
                    Spacer(Modifier.width(defaultDimensions.extraSmall))
                    Image(
                        painter = painterResource(R.drawable.ic_right_chevron),
                        contentDescription = "Chevron Right"
                    )
                }

                // The trailing icon always sits after the chevron when both are shown.
                if (trailingIconResId != null) {
                    Spacer(Modifier.width(defaultDimensions.extraSmall))
                    Icon(
                        painter = painterResource(trailingIconResId),
                        contentDescription = "Icon",
                        modifier = Modifier
                            .size(20.dp),
                        tint = greyTonesWhite
                    )
                }
            }

        }

        // The divider uses the same horizontal inset as the row padding, so it lines up with the
        // text edges.
        if (isShowingBottomBorder) {
            HorizontalDivider(
                modifier = Modifier.padding(horizontal = defaultDimensions.medium)
            )
        }
    }

}

/**
 * checked is fully controlled by the caller: the Switch moves only after onCheckedChange leads the
 * caller to pass a new checked value.
 */
@Composable
fun ToggleField(
    label: String = "",
    checked: Boolean = false,
    isLoading: Boolean = false,
    onCheckedChange: (Boolean) -> Unit
) {
    val configuration = LocalConfiguration.current
    // screenWidthDp is already in dp, so scaling it and applying .dp gives a width in dp directly.
    val screenWidth = configuration.screenWidthDp

    Column {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The label takes a fixed fraction of the screen width and may wrap to any number of
            // lines, leaving the rest of the width for the spinner and Switch. For example, on a
            // 375dp screen it gets about 280dp.
            Text(
                text = label,
                style = typography.body1,
                maxLines = Int.MAX_VALUE,
                modifier = Modifier
                    .width((screenWidth * 0.7467).dp)
            )

            // Loading indicator and toggle
            Row(
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The spinner appears next to the Switch without disabling it, so the Switch stays
                // interactive while loading.
                if (isLoading) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(20.dp),
                        color = gold,
                        strokeWidth = 2.dp
                    )
                    Spacer(Modifier.width(defaultDimensions.small))
                }

                Switch(
                    checked = checked,
                    onCheckedChange = onCheckedChange,
                    colors = SwitchDefaults.colors(
                        checkedThumbColor = gold,
                        checkedTrackColor = goldTranslucent,
                        uncheckedTrackColor = greyTonesLightGrey,
                    )
                )
            }
        }
    }
}

/**
 * Shows title over value with body2 for the title and a caller-chosen value style, using the same
 * horizontal and vertical padding as a non-bordered Fields row.
 */
@Composable
fun VerticalField(
    title: String,
    value: String,
    valueTextStyle: TextStyle = typography.body1Bold
) {
    Column(
        modifier = Modifier
            .padding(
                horizontal = defaultDimensions.medium,
                vertical = defaultDimensions.small
            )
    ) {
        Text(
            text = title,
            style = typography.body2
        )
        // An extra-small gap separates the title from the value.
        Spacer(Modifier.height(defaultDimensions.extraSmall))
        Text(
            text = value,
            style = valueTextStyle
        )
    }
}
