/*
 * Renders one row of the shop directory list: an optional section header above the shop entry. The
 * row's ShopList is read from items by index. The first character of its title chooses between a
 * "#" header, an uppercase letter header or no header. ShopField then draws the shop, with
 * onShopClick passed through unchanged. Letter headers appear only on items whose isFirst flag is
 * set, so the way items is grouped and flagged decides where headers fall.
 */
package com.norlelio.mall.trx.directory

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.norlelio.mall.trx.manager_mall.Location
import com.norlelio.mall.trx.ui.components.HorizontalDivider
import com.norlelio.mall.trx.ui.components.Text
import com.norlelio.mall.trx.ui.theme.defaultDimensions
import com.norlelio.mall.trx.ui.theme.h2
import com.norlelio.mall.trx.ui.theme.typography

/**
 * Keeps the items and the click callback so that invoke needs only the row index.
 */
internal class ShopsListItemContent(
    private val items: List<ShopList>,
    private val onShopClick: (Location) -> Unit,
) {
    @Composable
    fun invoke(lazyListItemScope: LazyItemScope, index: Int) {
        // An index outside items throws IndexOutOfBoundsException.
        val shopData = items[index]
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            val firstChar = shopData.shop.title?.firstOrNull()
            // Section header: "#" above a leading non-letter title, otherwise the uppercase initial
            when {
                // The "#" header is shown only at index 0. A title "24 Hour Pharmacy" first in the
                // list gets "#", but at index 3 it gets no header, because the branch below
                // handles only ASCII letters.
                index == 0 &&
                        !shopData.shop.title.isNullOrEmpty() &&
                        firstChar != null &&
                        !firstChar.isLetter() -> {
                    Row(
                        modifier = Modifier.padding(
                            horizontal = defaultDimensions.medium,
                            vertical = defaultDimensions.small
                        ),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start
                    ) {
                        Text(
                            text = "#",
                            style = typography.h2
                        )
                        Spacer(modifier = Modifier.width(defaultDimensions.medium))
                        HorizontalDivider()
                    }
                }
                else -> {
                    // Only ASCII letters lead to a header here; a digit, a symbol, an accented
                    // letter such as 'É' or a null title draws none.
                    when (firstChar) {
                        in 'A'..'Z',
                        in 'a'..'z' -> {
                            // A letter title without isFirst gets no header, even at index 0.
                            if (shopData.isFirst) {
                                Row(
                                    modifier = Modifier.padding(
                                        horizontal = defaultDimensions.medium,
                                        vertical = defaultDimensions.small
                                    ),
                                    verticalAlignment = Alignment.CenterVertically,
                                    horizontalArrangement = Arrangement.Start
                                ) {
                                    Text(
                                        text = shopData.shop.title?.first()?.toString()?.uppercase().toString(),
                                        style = typography.h2
                                    )
                                    Spacer(modifier = Modifier.width(defaultDimensions.medium))
                                    HorizontalDivider()
                                }
                            }
                        }
                    }
                }
            }
            // Drawn for every row, with or without a header.
            ShopField(
                shop = shopData.shop,
                onShopClick = onShopClick
            )
        }
    }
}
