/*
 * Builds the content of a flow row with one tappable chip per option of the given option's
 * sub-question, filling gold each chip whose code appears in the selection list that matches the
 * sub-question's type. A tap passes that chip's option and the sub-question's type to
 * onClickOption.
 */
package com.norlelio.mall.trx.concierge

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip

import com.norlelio.mall.trx.ui.components.Text
import com.norlelio.mall.trx.ui.theme.darkThemeBG
import com.norlelio.mall.trx.ui.theme.defaultDimensions
import com.norlelio.mall.trx.ui.theme.gold
import com.norlelio.mall.trx.ui.theme.shapes

fun subOptionsContent(
    option: Option,
    selectedShopping: List<String>?,
    selectedDining: List<String>?,
    onClickOption: (
        it: Option,
        origin: QuestionType
    ) -> Unit
): @Composable() (FlowRowScope.() -> Unit) {
    return {
        // A null sub-question or option list draws nothing.
        option.subQuestion?.options?.forEach { it: Option ->
            val selected = when (option.subQuestion?.type) {
                // OTHER sub-questions check the dining list. With selectedDining ["A"], the chip
                // coded "A" is selected. A null list yields null, which the elvis turns to false.
                QuestionType.OTHER  -> selectedDining?.any { findIt -> findIt == it.code }
                QuestionType.SHOPPING -> selectedShopping?.any { findIt -> findIt == it.code }
                else -> {false}
            } ?: false

            // Outer padding leaves gaps between chips, and inner padding spaces the title from the
            // chip edge.
            Box(
                modifier = Modifier
                    .padding(
                        end = defaultDimensions.small,
                        bottom = defaultDimensions.small
                    )
                    .background(if (selected) gold else darkThemeBG, shapes.medium)
                    .clip(shapes.medium)
                    .clickable(
                        onClick = {
                            onClickOption(it, option.subQuestion!!.type)
                        }
                    )
                    .padding(defaultDimensions.small),
                contentAlignment = Alignment.TopStart

            ) {
                Text(it.title)
            }
        }
    }
}
