/*
 * Shows a string either in full or as a shortened preview that ends in a gold "...read more" link,
 * and tapping that link switches to the full text. A remembered flag picks the branch. The preview
 * is an annotated string whose link part carries a tag, and the click handler looks for that tag
 * at the tapped offset.
 */
package com.norlelio.mall.trx.ui.components

import androidx.compose.foundation.text.ClickableText
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.TextUnit
import com.norlelio.mall.trx.ui.theme.body1
import com.norlelio.mall.trx.ui.theme.gold
import com.norlelio.mall.trx.ui.theme.greyTonesWhite
import com.norlelio.mall.trx.ui.theme.typography

/**
 * Text that is shown shortened with a "read more" link until the link is clicked.
 */
@Composable
fun Text(
    text: String,
    style: TextStyle = typography.body1,
    textOverflow: TextOverflow = TextOverflow.Ellipsis,
    maxLines: Int = Int.MAX_VALUE,
    color: Color = greyTonesWhite,
    textAlign: TextAlign = TextAlign.Start,
    fontSize: TextUnit = style.fontSize,
    isReadMore: Boolean = false,
    modifier: Modifier = Modifier
) {
    // Remembered without a key, so once it is set to true it stays true across recompositions,
    // even if text changes. It starts true when isReadMore is false, so the preview is never shown
    // in that case.
    var isShowAll by remember { mutableStateOf(!isReadMore) }
    // Keeps the first 370 characters. Shorter text is kept whole but still gets the link.
    var minimizedText = text.take(370)
    // A trailing backslash is dropped, so "abc\" becomes "abc". A lone "\" is kept because the
    // length must be above 1.
    if (minimizedText.length > 1 && minimizedText.last() == '\\') minimizedText =
        minimizedText.dropLast(
            1
        )

    val annotatedText = buildAnnotatedString {
        withStyle(
            style = SpanStyle(
                color = greyTonesWhite,
                fontSize = fontSize,
                fontWeight = style.fontWeight,
                fontStyle = style.fontStyle,
                fontFamily = style.fontFamily,
                letterSpacing = style.letterSpacing
            )
        ) {
            append("$minimizedText ")
        }
        // The annotation covers only the appended link text, so a click on the preview text finds
        // no tag.
        pushStringAnnotation(tag = "ReadMore", annotation = "ReadMore")
        withStyle(
            style = SpanStyle(
                color = gold,
                fontSize = fontSize,
                fontWeight = style.fontWeight,
                fontStyle = style.fontStyle,
                fontFamily = style.fontFamily,
                letterSpacing = style.letterSpacing
            )
        ) {
            append("...read more")
        }
        pop()
    }

    when {
        // This branch uses the caller's color, textAlign and the style's lineHeight. The preview
        // branch takes its colours from the span styles instead.
        isShowAll -> Text(
            text = text,
            modifier = modifier,
            color = color,
            fontSize = fontSize,
            fontWeight = style.fontWeight,
            fontFamily = style.fontFamily,
            letterSpacing = style.letterSpacing,
            textAlign = textAlign,
            lineHeight = style.lineHeight,
            overflow = textOverflow,
            maxLines = maxLines
        )

        else -> {
            // Spans set the colour and font, and typography.body1 supplies everything else.
            ClickableText(
                text = annotatedText,
                style = typography.body1,
                overflow = textOverflow,
                maxLines = maxLines,
                onClick = remember(annotatedText) {
                    { offset ->
                        // Expand only when the "read more" part was clicked
                        annotatedText.getStringAnnotations(
                            tag = "ReadMore", start = offset, end = offset
                        ).firstOrNull()?.let {
                            // Changing state recomposes into the full-text branch. Nothing sets it
                            // back to false.
                            isShowAll = true
                        }
                    }
                }
            )
        }
    }
}
