/*
 * A search input that holds no state of its own. The caller owns the query text, gets each edit
 * through onValueChange and passes the new string back as text on the next recomposition.
 * BasicTextField does the editing, and Material's DecorationBox draws the search icon, the
 * placeholder and the colours around it. Both receive the same interaction source and the same
 * text value.
 */
package com.norlelio.mall.trx.directory

import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp

import com.norlelio.mall.trx.ui.components.Text
import com.norlelio.mall.trx.ui.theme.darkThemeTile
import com.norlelio.mall.trx.ui.theme.defaultDimensions
import com.norlelio.mall.trx.ui.theme.gold
import com.norlelio.mall.trx.ui.theme.greyTonesWhite
import com.norlelio.mall.trx.ui.theme.shapes
import com.norlelio.mall.trx.ui.theme.typography
import com.norlelio.mall.trx.ui.theme.body1

/**
 * The field is single-line, and enabled switches editing on or off. The three indicator colours
 * are transparent, so no underline is drawn. Zero content padding leaves the modifier's end
 * padding as the only inset.
 */
@Composable
fun SearchTextField(
    text: String = "",
    placeholder: String = "Search shop and restaurants",
    onValueChange: (String) -> Unit = {},
    onDeleteClick: () -> Unit = {},
    enabled: Boolean = true
) {

    // DecorationBox reads focus from this source to choose focused or unfocused colours, so it
    // must be the one BasicTextField reports into. remember keeps that state across
    // recompositions.
    val interactionSource = remember { MutableInteractionSource() }

    // The Column holds just the field, placed top-start.
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // BasicTextField draws the typed text with this style, so the white colour is set here as
        // well as in the DecorationBox colours.
        val textSelectionTypography = typography.body1.copy(color = greyTonesWhite)

        // Modifier order matters: clip comes before background so the tile colour is cut to the
        // medium shape. The end padding comes after background, so it sits inside the tile and
        // keeps the text off the right edge.
        BasicTextField(
            value = text,
            onValueChange = onValueChange,
            modifier = Modifier
                .clip(shapes.medium)
                .background(darkThemeTile)
                .fillMaxWidth()
                .padding(end = defaultDimensions.medium),
            enabled = enabled,
            textStyle = textSelectionTypography,
            cursorBrush = SolidColor(gold),
            interactionSource = interactionSource,
            singleLine = true,
            visualTransformation = VisualTransformation.None,
            decorationBox = { innerTextField ->
                TextFieldDefaults.DecorationBox(
                    value = text,
                    innerTextField = innerTextField,
                    enabled = enabled,
                    singleLine = true,
                    visualTransformation = VisualTransformation.None,
                    interactionSource = interactionSource,
                    isError = false,
                    label = null,
                    placeholder = {
                        Box(contentAlignment = Alignment.CenterStart) {
                            // DecorationBox shows this placeholder only while the value it was
                            // given is empty.
                            Text(placeholder, color = greyTonesWhite)
                        }
                    },
                    leadingIcon = {
                        Icon(
                            imageVector = Icons.Default.Search,
                            contentDescription = null,
                            tint = greyTonesWhite
                        )
                    },
                    colors = TextFieldDefaults.colors(
                        focusedTextColor = greyTonesWhite,
                        unfocusedTextColor = greyTonesWhite,
                        focusedContainerColor = darkThemeTile,
                        unfocusedContainerColor = darkThemeTile,
                        disabledContainerColor = darkThemeTile,
                        cursorColor = gold,
                        focusedIndicatorColor = Color.Transparent,
                        unfocusedIndicatorColor = Color.Transparent,
                        disabledIndicatorColor = Color.Transparent,
                    ),
                    contentPadding = PaddingValues(0.dp)
                )
            }
        )
    }
}
