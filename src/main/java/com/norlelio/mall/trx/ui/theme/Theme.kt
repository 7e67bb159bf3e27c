/*
 * Builds the app's single dark theme: a Material 3 dark color scheme with gold as primary, plus an
 * extra color set and a ripple color published through composition locals. UI wrapped in
 * MallTRXAndroidTheme reads standard tokens from MaterialTheme and the extra colors from
 * LocalExtendedColorScheme.
 */
package com.norlelio.mall.trx.ui.theme

import androidx.compose.material3.LocalRippleConfiguration
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RippleConfiguration
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

private val ColorScheme = darkColorScheme(
    primary = gold,
    primaryContainer = gold,
)

/**
 * This default applies only to reads outside MallTRXAndroidTheme, where every color is
 * Color.Unspecified instead of an error.
 */
val LocalExtendedColorScheme = staticCompositionLocalOf {
    ExtendedColorScheme(
        Color.Unspecified, Color.Unspecified, Color.Unspecified, Color.Unspecified,
        Color.Unspecified, Color.Unspecified, Color.Unspecified, Color.Unspecified,
        Color.Unspecified, Color.Unspecified, Color.Unspecified, Color.Unspecified, Color.Unspecified
    )
}

@Composable
fun MallTRXAndroidTheme(
    content: @Composable () -> Unit
) {
    val customRipple = RippleConfiguration(color = greyTonesDarkGrey)
    // The arguments are positional, so their order must match the constructor's parameters, or
    // colors swap silently.
    val extendedColors = ExtendedColorScheme(
        blushPink, dustyTeal, plumPurple, lemonYellow, greyTonesBlack, greyTonesDarkGrey, greyTonesLightGrey,
        greyTonesVeryLightGrey, greyTonesWhite, darkThemeBG, darkThemeTile, warning, success
    )
    MaterialTheme(
        colorScheme = ColorScheme,
        shapes = shapes,
        typography = Typography
    ) {
        CompositionLocalProvider(LocalExtendedColorScheme provides extendedColors, LocalRippleConfiguration provides customRipple) {
            content()
        }
    }
}
