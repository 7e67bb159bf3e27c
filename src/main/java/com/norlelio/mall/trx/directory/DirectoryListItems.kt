package com.norlelio.mall.trx.directory

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import com.norlelio.mall.trx.R
import com.norlelio.mall.trx.manager_mall.Location
import com.norlelio.mall.trx.services.DataRepository
import com.norlelio.mall.trx.ui.components.HorizontalDivider
import com.norlelio.mall.trx.ui.components.Text
import com.norlelio.mall.trx.ui.theme.body1
import com.norlelio.mall.trx.ui.theme.body2
import com.norlelio.mall.trx.ui.theme.defaultDimensions
import com.norlelio.mall.trx.ui.theme.h2
import com.norlelio.mall.trx.ui.theme.typography

/**
 * The letter that opens a section of the A-Z shop list, followed by a divider.
 */
@Composable
fun AlphabetCardItem(title: String) {
    Row(
        modifier = Modifier.padding(
            horizontal = defaultDimensions.medium,
            vertical = defaultDimensions.small
        ),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Text(text = title, style = typography.h2)
        Spacer(modifier = Modifier.width(defaultDimensions.medium))
        HorizontalDivider()
    }
}

/**
 * Full-width tappable area with the ripple of clickable around content.
 */
@Composable
fun RippleCard(onClick: () -> Unit, content: @Composable () -> Unit) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onClick() }
    ) {
        content()
    }
}

/**
 * One shop row: its title on the left, its floor (or "See All" for a service shown as a list) and
 * a chevron on the right.
 */
@Composable
fun ShopCardItem(shop: Location) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                horizontal = defaultDimensions.medium,
                vertical = defaultDimensions.small + defaultDimensions.extraSmall
            ),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = shop.title ?: "---",
            style = typography.body1,
            maxLines = 1,
            modifier = Modifier.weight(1f, fill = false)
        )
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = if (shop.isShowList) "See All" else shop.floorNumber ?: "-",
                style = typography.body2,
                maxLines = 1
            )
            Spacer(modifier = Modifier.width(defaultDimensions.extraSmall))
            Image(
                painter = painterResource(R.drawable.ic_right_chevron),
                contentDescription = "Chevron Right"
            )
        }
    }
}

object Constant {
    // Title of the category whose entries open the service selection instead of a shop.
    const val TITLE_PARKING = "Parking"

    /**
     * Title of the loaded category with this code; null when none has it.
     */
    fun getTitleFromCode(code: String): String? =
        DataRepository.categories.value?.values?.firstOrNull { it.code == code }?.title
}
