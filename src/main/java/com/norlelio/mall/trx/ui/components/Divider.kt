/*
 * Thin wrappers over the Material 3 Divider that default the color to the theme's
 * darkThemeDivider, one for stacked content and one for content side by side in a row.
 */
package com.norlelio.mall.trx.ui.components

import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.norlelio.mall.trx.ui.theme.darkThemeDivider

@Composable
fun HorizontalDivider(
    modifier: Modifier = Modifier,
    thickness: Dp = 1.dp,
    color: Color = darkThemeDivider
) {
    Divider(
        modifier,
        thickness,
        color
    )
}

//To have a division between two pieces of content on a row
@Composable
fun VerticalDivider() {
    // fillMaxHeight makes the line as tall as the parent row allows, and width 1.dp sets its
    // thickness.
    Divider(
        modifier = Modifier
            .fillMaxHeight()
            .width(1.dp),
        color = darkThemeDivider
    )
}
