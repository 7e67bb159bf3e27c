package com.norlelio.mall.trx.ui.theme

import androidx.compose.runtime.Composable

// Helper object to allow easy access to extended theme colors in other composable functions
object MallTRXAndroidTheme {
    /**
     * Reads the composition local, so it works only during composition.
     */
    val colors: ExtendedColorScheme
        @Composable
        get() = LocalExtendedColorScheme.current
}
