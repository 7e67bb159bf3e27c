/*
 * Holds a spacing scale in which the unset steps are computed from the required ones.
 */
package com.norlelio.mall.trx.ui.theme

import androidx.compose.ui.unit.Dp

/**
 * With defaultDimensions, extraExtraSmall is 2.5.dp, and both xxLarge and extraExtraLarge are
 * 160.dp unless one is passed.
 */
class Dimensions(
    val extraSmall: Dp,
    val small: Dp,
    val medium: Dp,
    val large: Dp,
    val extraExtraSmall: Dp = extraSmall / 2,
    val xLarge: Dp = large * 2,
    val xxLarge: Dp = large * 4,
    val extraExtraLarge: Dp = large * 4,
    val flexibleScrollableContentPadding: Dp = large * 2
)
