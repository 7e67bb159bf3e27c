/*
 * Adds one lazy-list item per catalogue. Each item shows a CatalogueCard that passes clicks to
 * onClickCatalogue, and the first and last items also get medium-width spacers so the row is
 * padded at both ends.
 */
package com.norlelio.mall.trx.rewards

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.ui.Modifier
import com.norlelio.mall.trx.manager_crm.Catalogue
import com.norlelio.mall.trx.ui.theme.defaultDimensions

/**
 * Catalogue cards, with a spacer before the first card and after the last one.
 */
internal fun LazyListScope.catalogueItems(
    catalogues: List<Catalogue>,
    onClickCatalogue: (String) -> Unit,
) {
    itemsIndexed(catalogues) { index, catalogue ->
        if (index == 0) {
            Spacer(
                modifier = Modifier.width(defaultDimensions.medium),
            )
        }
        CatalogueCard(
            catalogue,
            onClickCatalogue,
        )
        // With a single catalogue, index 0 is also the last index, so that item gets both spacers.
        // An empty list emits no items and no spacers.
        if (index == catalogues.size - 1) {
            Spacer(
                modifier = Modifier.width(defaultDimensions.medium),
            )
        }
    }
}
