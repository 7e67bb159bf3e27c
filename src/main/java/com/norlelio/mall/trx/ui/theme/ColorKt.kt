/*
 * Declares the app's fixed palette as ARGB color constants: the top byte is alpha, and 0xFF means
 * fully opaque.
 */
@file:JvmName("ColorKt")

package com.norlelio.mall.trx.ui.theme

import androidx.compose.ui.graphics.Color

val Gold = Color(0xFFD79F4B)
/**
 * Alpha 0x80 (128 of 255) draws Gold at about half opacity.
 */
val GoldTranslucent = Color(0x80D79F4B)
val Copper = Color(0xFFD6805B)
val CopperLight = Color(0xFFDA966E)
val BlushPink = Color(0xFFEAACA9)
val DustyTeal = Color(0xFF78A3A3)
val PlumPurple = Color(0xFF944181)
val LemonYellow = Color(0xFFFEF59F)
val GreyTonesBlack = Color(0xFF323232)
val GreyTonesDarkGrey = Color(0xFF878787)
val GreyTonesLightGrey = Color(0xFFDCDCDC)
val GreyTonesVeryLightGrey = Color(0xFFECECEC)
/**
 * Alpha 0xDE (222 of 255) makes this white about 87 percent opaque.
 */
val GreyTonesWhite = Color(0xDEFFFFFF)
val DarkThemeBG = Color(0xFF121212)
val DarkThemeTile = Color(0xFF202020)
val DarkThemeDivider = Color(0xFF5C5C5C)
val Warning = Color(0xFFF17540)
val Success = Color(0xFF81CB80)
val Danger = Color(0xFFFF4F4F)

