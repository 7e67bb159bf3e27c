/*
 * Draws one letter of a horizontal lazy alphabet strip as a clickable uppercase label, and pads
 * the strip with a medium-width spacer before the first letter and after the last.
 */
package com.norlelio.mall.trx.directory

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.sp

import com.norlelio.mall.trx.ui.components.Text
import com.norlelio.mall.trx.ui.theme.button1
import com.norlelio.mall.trx.ui.theme.defaultDimensions
import com.norlelio.mall.trx.ui.theme.typography

@Composable
fun LazyItemScope.alphabetItem(
    items: List<String>,
    index: Int,
    onClickAlphabet: (String) -> Unit,
) {
    // Indexing throws if index is outside items; a click reports this original string, not the
    // uppercased text shown.
    var item = items[index]

    // With a single-item list, both this spacer and the trailing one are drawn.
    if (index == 0) {
        Spacer(modifier = Modifier.width(defaultDimensions.medium))
    }
    Text(
        text = item.uppercase(),
        style = typography.button1,
        fontSize = 20.sp,
        modifier = Modifier
            .clickable(
                onClick = remember(onClickAlphabet, item) { { onClickAlphabet(item) } }
            )
    )
    // Trailing spacer follows the last letter.
    if (index == (items.size - 1)) {
        Spacer(modifier = Modifier.width(defaultDimensions.medium))
    }
}
