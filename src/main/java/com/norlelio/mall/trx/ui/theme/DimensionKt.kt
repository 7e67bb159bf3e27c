/*
 * Sets the base spacing scale; the other Dimensions fields are derived from these four values.
 */
@file:JvmName("DimensionKt")

package com.norlelio.mall.trx.ui.theme

import androidx.compose.ui.unit.dp

val defaultDimensions = Dimensions(
    extraSmall = 5.dp,
    small = 10.dp,
    medium = 20.dp,
    large = 40.dp
)
