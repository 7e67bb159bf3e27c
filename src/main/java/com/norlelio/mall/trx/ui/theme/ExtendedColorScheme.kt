/*
 * Bundles named colors into one value, which MallTRXAndroidTheme.colors returns from
 * LocalExtendedColorScheme.current.
 */
package com.norlelio.mall.trx.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * As a data class, schemes with equal colors compare equal, and copy can derive a variant.
 */
data class ExtendedColorScheme(
    val blushPink: Color,
    val dustyTeal: Color,
    val plumPurple: Color,
    val lemonYellow: Color,
    val greyTonesBlack: Color,
    val greyTonesDarkGrey: Color,
    val greyTonesLightGrey: Color,
    val greyTonesVeryLightGrey: Color,
    val greyTonesWhite: Color,
    val darkThemeBG: Color,
    val darkThemeTile: Color,
    val warning: Color,
    val success: Color,
)
