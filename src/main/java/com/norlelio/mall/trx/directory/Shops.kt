/*
 * Shows a home-style carousel of shops. Shops draws a header row with a "See All" link, then a
 * horizontally scrolling row with one ShopCard per shop. Taps are only handed upward: a card
 * passes its own Location to onClickShop, and the link calls onClickShopSeeAll with no argument.
 * Card width follows the current screen width, so cards scale with the device instead of using a
 * fixed size.
 */
package com.norlelio.mall.trx.directory

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.norlelio.mall.trx.manager_mall.Location
import com.norlelio.mall.trx.ui.components.Text
import com.norlelio.mall.trx.ui.theme.body1
import com.norlelio.mall.trx.ui.theme.body1Bold
import com.norlelio.mall.trx.ui.theme.button3
import com.norlelio.mall.trx.ui.theme.darkThemeTile
import com.norlelio.mall.trx.ui.theme.defaultDimensions
import com.norlelio.mall.trx.ui.theme.greyTonesWhite
import com.norlelio.mall.trx.ui.theme.shapes
import com.norlelio.mall.trx.ui.theme.typography
import com.skydoves.landscapist.ImageOptions
import com.skydoves.landscapist.glide.GlideImage

/**
 * A titled row of shop cards with a "See All" link, in the form of the home tab's offers row. An
 * empty list renders nothing.
 */
@Composable
fun Shops(
    header: String,
    shops: List<Location>,
    onClickShop: (Location) -> Unit,
    onClickShopSeeAll: () -> Unit
) {
    // Returns before emitting anything, so an empty list also leaves out the header and its
    // spacing.
    if (shops.isEmpty()) return
    // Shows at most five shops. The rest are reached only through See All.
    val someShops = shops.take(5)
    Column {
        // SpaceBetween puts the header at the left and the See All link at the right edge.
        Row(
            modifier = Modifier
                .padding(horizontal = defaultDimensions.medium)
                .fillMaxWidth(),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Text(text = header, style = typography.body1Bold)
            // Only the link text takes the click, not the whole header row.
            Text(
                text = "See All",
                style = typography.button3,
                modifier = Modifier.clickable { onClickShopSeeAll() }
            )
        }

        Spacer(modifier = Modifier.height(defaultDimensions.small))

        // spacedBy puts a small gap between neighbouring cards, and the edge spacers inset the
        // first and last cards by the header's medium padding while the row still scrolls to the
        // screen edges.
        LazyRow(horizontalArrangement = Arrangement.spacedBy(defaultDimensions.small)) {
            itemsIndexed(someShops) { index, shop ->
                if (index == 0) {
                    Spacer(modifier = Modifier.width(defaultDimensions.medium))
                }
                ShopCard(shop, onClickShop)
                // With one shop, index 0 is both first and last, so that card gets a spacer on
                // each side.
                if (index == someShops.size - 1) {
                    Spacer(modifier = Modifier.width(defaultDimensions.medium))
                }
            }
        }
    }
}

/**
 * A shop's logo on white above its title, sized like an offer card.
 */
@Composable
fun ShopCard(shop: Location, onClickShop: (Location) -> Unit) {
    // A fraction of the screen width in dp; a 360 dp wide screen gives 360 × 0.358 = 128.88 dp.
    val cardWidth = LocalConfiguration.current.screenWidthDp * 0.358
    Column(
        Modifier
            .clip(shapes.medium)
            .background(color = darkThemeTile)
            .width(cardWidth.dp)
            .clickable { onClickShop(shop) }
    ) {
        // The logo box is width / 1.34 tall (128.88 dp wide gives about 96.2 dp). Fit keeps the
        // whole logo visible on the white background, and the disk cache keeps both the original
        // and the resized image.
        GlideImage(
            imageModel = { shop.logoUrl },
            modifier = Modifier
                .width(cardWidth.dp)
                .aspectRatio(1.34f)
                .background(greyTonesWhite),
            imageOptions = ImageOptions(contentScale = ContentScale.Fit, contentDescription = ""),
            requestOptions = { RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL) },
        )
        // Up to two lines of title, so cards with long titles grow taller than cards with short
        // ones; a null title shows "---".
        Text(
            text = shop.title ?: "---",
            style = typography.body1,
            maxLines = 2,
            modifier = Modifier.padding(defaultDimensions.small)
        )
    }
}
