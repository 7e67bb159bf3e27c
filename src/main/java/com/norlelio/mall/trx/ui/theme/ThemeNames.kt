package com.norlelio.mall.trx.ui.theme

// The names the rest of the app reads the theme's colours, shapes, type and dimensions under.
val gold = Gold
val goldTranslucent = GoldTranslucent
val blushPink = BlushPink
val dustyTeal = DustyTeal
val plumPurple = PlumPurple
val lemonYellow = LemonYellow
val greyTonesBlack = GreyTonesBlack
val greyTonesDarkGrey = GreyTonesDarkGrey
val greyTonesLightGrey = GreyTonesLightGrey
val greyTonesVeryLightGrey = GreyTonesVeryLightGrey
val greyTonesWhite = GreyTonesWhite
val darkThemeBG = DarkThemeBG
val darkThemeTile = DarkThemeTile
val darkThemeDivider = DarkThemeDivider
val warning = Warning
val success = Success
val danger = Danger

val shapes = Shapes
val typography = Typography
val DefaultDimensions = defaultDimensions
