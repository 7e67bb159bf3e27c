/*
 * Defines Material 3 corner shapes: small, medium and large round at 4, 8 and 12 dp, and the other
 * sizes keep the library defaults.
 */
@file:JvmName("ShapeKt")

package com.norlelio.mall.trx.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Shapes
import androidx.compose.ui.unit.dp

val Shapes = Shapes(
    small = RoundedCornerShape(4.dp),
    medium = RoundedCornerShape(8.dp),
    large = RoundedCornerShape(12.dp)
)
