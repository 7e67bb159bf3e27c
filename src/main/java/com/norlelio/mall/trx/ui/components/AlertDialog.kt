/*
 * Shows a Material 3 alert dialog from plain strings, with a required confirm action and an
 * optional dismiss action. The caller owns visibility through isVisible, and taps and dismiss
 * requests go back through the callbacks without the dialog changing any state itself.
 */
package com.norlelio.mall.trx.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.norlelio.mall.trx.ui.theme.body1Bold
import com.norlelio.mall.trx.ui.theme.defaultDimensions
import com.norlelio.mall.trx.ui.theme.gold
import com.norlelio.mall.trx.ui.theme.greyTonesWhite
import com.norlelio.mall.trx.ui.theme.typography

/**
 * With the default empty positiveText, the confirm slot still holds a clickable but blank text.
 */
@Composable
fun AlertDialog(
    isVisible: Boolean,
    title: String,
    description: String,
    positiveText: String = "",
    negativeText: String? = null,
    onClickPositive: () -> Unit,
    onClickNegative: () -> Unit = {},
    onDismissRequest: () -> Unit = {},
    positiveTextColor: Color = gold,
    negativeTextColor: Color = greyTonesWhite
) {
    // When isVisible is false nothing is composed, so onDismissRequest must make the caller set
    // the flag false for the dialog to close.
    if (isVisible) {
        AlertDialog(
            onDismissRequest = onDismissRequest,
            confirmButton = {
                Text(
                    text = positiveText,
                    color = positiveTextColor,
                    modifier = Modifier
                        .clickable { onClickPositive() }
                )
            },
            modifier = Modifier.padding(horizontal = defaultDimensions.small),
            dismissButton = {
                // The negative button is only shown when a text for it is given
                if (negativeText != null) {
                    // The end padding keeps this text apart from the confirm text that follows it
                    // in the button row.
                    Text(
                        text = negativeText,
                        color = negativeTextColor,
                        modifier = Modifier
                            .clickable { onClickNegative() }
                            .padding(end = defaultDimensions.small)
                    )
                }
            },
            title = { Text(text = title, style = typography.body1Bold) },
            text = { Text(text = description, maxLines = Int.MAX_VALUE) }
        )
    }
}
