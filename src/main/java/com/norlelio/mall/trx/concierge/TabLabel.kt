/*
 * Draws a tab's title in the given color, using the app's own Text component.
 */
package com.norlelio.mall.trx.concierge

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.norlelio.mall.trx.ui.components.Text

@Composable
private fun TabLabel(text: String, textColor: Color) {
    Text(
        text = text,
        color = textColor,
    )
}
