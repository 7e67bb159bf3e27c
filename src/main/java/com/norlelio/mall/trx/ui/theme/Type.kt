/*
 * Defines the Circular font family and named text styles attached to Material 3's Typography as
 * extension properties. The Typography handed to the theme is the library default, so its built-in
 * styles keep Material's fonts. The extra styles ignore their receiver and build a fresh TextStyle
 * on each access, so MaterialTheme.typography.h1 and Typography.h1 give equal styles.
 */
package com.norlelio.mall.trx.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.norlelio.mall.trx.R

/**
 * Both unweighted and Medium requests resolve to the medium file, and Light maps to the book cut.
 * No italic face is listed for the default weight.
 */
val Circular = FontFamily(
    Font(R.font.circular_std_medium),
    Font(R.font.circular_std_medium, weight = FontWeight.Medium),
    Font(R.font.circular_std_medium_italic, weight = FontWeight.Medium, style = FontStyle.Italic),
    Font(R.font.circular_std_book, weight = FontWeight.Light),
    Font(R.font.circular_std_book_italic, weight = FontWeight.Light, style = FontStyle.Italic),
    Font(R.font.circular_std_black, weight = FontWeight.Black),
    Font(R.font.circular_std_black_italic, weight = FontWeight.Black, style = FontStyle.Italic)
)

val Typography = Typography()
val Typography.h1: TextStyle
    get() = TextStyle(
        fontFamily = Circular,
        fontWeight = FontWeight.Light,
        fontSize = 36.sp,
        lineHeight = 50.sp
    )
val Typography.h2 : TextStyle
    get() = TextStyle(
        fontFamily = Circular,
        fontWeight = FontWeight.Black,
        fontSize = 28.sp,
        lineHeight = 36.sp
    )
val Typography.h3 : TextStyle
    get() = TextStyle(
        fontFamily = Circular,
        fontWeight = FontWeight.Black,
        fontSize = 20.sp,
        lineHeight = 22.sp
    )
/**
 * Line height is 1.4 times the size here (14 × 1.4 = 19.6). body2 uses about 1.48 (12 → 17.8), and
 * tag uses 1.5 (10 → 15).
 */
val Typography.body1 : TextStyle
    get() = TextStyle(
        fontFamily = Circular,
        fontWeight = FontWeight.Light,
        fontSize = 14.sp,
        lineHeight = 19.6.sp
    )
val Typography.body1Bold : TextStyle
    get() = TextStyle(
        fontFamily = Circular,
        fontWeight = FontWeight.Black,
        fontSize = 14.sp,
        lineHeight = 19.6.sp
    )
val Typography.body2 : TextStyle
    get() = TextStyle(
        fontFamily = Circular,
        fontWeight = FontWeight.Light,
        fontSize = 12.sp,
        lineHeight = 17.8.sp
    )
val Typography.body2Bold : TextStyle
    get() = TextStyle(
        fontFamily = Circular,
        fontWeight = FontWeight.Black,
        fontSize = 12.sp,
        lineHeight = 17.8.sp
    )
val Typography.tag : TextStyle
    get() = TextStyle(
        fontFamily = Circular,
        fontWeight = FontWeight.Light,
        fontSize = 10.sp,
        lineHeight = 15.sp,
        letterSpacing = 2.sp
    )

/**
 * Button styles set no lineHeight, so it stays unspecified and is resolved from the surrounding
 * style. button3 also drops the 2.sp letter spacing and uses Light.
 */
val Typography.button1 : TextStyle
    get() = TextStyle(
        fontFamily = Circular,
        fontWeight = FontWeight.Black,
        fontSize = 14.sp,
        letterSpacing = 2.sp
    )
val Typography.button2 : TextStyle
    get() = TextStyle(
        fontFamily = Circular,
        fontWeight = FontWeight.Black,
        fontSize = 12.sp,
        letterSpacing = 2.sp
    )
val Typography.button3 : TextStyle
    get() = TextStyle(
        fontFamily = Circular,
        fontWeight = FontWeight.Light,
        fontSize = 12.sp
    )
