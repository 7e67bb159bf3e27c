package com.norlelio.mall.trx.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * A grid laid out in plain rows (usable inside a scrolling column): [itemCount] cells, [columns] a row,
 * each row's cells sharing its width, the last row padded with empty cells.
 */
@Composable
fun NonLazyGrid(
    columns: Int,
    itemCount: Int,
    modifier: Modifier = Modifier,
    horizontalSpace: Dp = 0.dp,
    verticalSpace: Dp = 0.dp,
    content: @Composable (Int) -> Unit
) {
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(verticalSpace)) {
        for (rowStart in 0 until itemCount step columns) {
            Row(horizontalArrangement = Arrangement.spacedBy(horizontalSpace)) {
                for (index in rowStart until rowStart + columns) {
                    Box(modifier = Modifier.weight(1f)) {
                        if (index < itemCount) content(index) else Spacer(Modifier)
                    }
                }
            }
        }
    }
}
