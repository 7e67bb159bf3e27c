/*
 * Wraps a Spacer with only a height modifier, so it has no width of its own.
 */
package com.norlelio.mall.trx.home

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

/**
 * Vertical gap of the given height.
 */
@Composable
fun Spacing(height: Dp) {
    Spacer(modifier = Modifier.height(height))
}
