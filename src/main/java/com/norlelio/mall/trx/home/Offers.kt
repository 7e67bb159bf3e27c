/*
 * Shows a titled strip of offer cards with a "See All" link, and shows nothing when there are no
 * offers. Offers builds a header row and a horizontal lazy row of at most the first five offers,
 * and renders each one through OfferCard. OfferCard sizes its card, image and text area from the
 * screen width in dp, so cards scale with the device. Tapping a card passes that offer's id to
 * onClickOffer, while the header link calls onClickOfferSeeAll.
 */
package com.norlelio.mall.trx.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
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
import com.norlelio.mall.trx.manager_mall.Offer
import com.norlelio.mall.trx.ui.components.Text
import com.norlelio.mall.trx.ui.theme.body1
import com.norlelio.mall.trx.ui.theme.body1Bold
import com.norlelio.mall.trx.ui.theme.body2
import com.norlelio.mall.trx.ui.theme.button3
import com.norlelio.mall.trx.ui.theme.darkThemeTile
import com.norlelio.mall.trx.ui.theme.defaultDimensions
import com.norlelio.mall.trx.ui.theme.greyTonesWhite
import com.norlelio.mall.trx.ui.theme.shapes
import com.norlelio.mall.trx.ui.theme.typography
import com.skydoves.landscapist.ImageOptions
import com.skydoves.landscapist.glide.GlideImage

@Composable
fun Offers(
    header: String = "Latest Offers",
    offers: List<Offer>?,
    onClickOffer: (offerTrxId: String) -> Unit,
    onClickOfferSeeAll: () -> Unit
) {
    // The null-or-empty check also smart-casts offers to a non-null list, which lets take be
    // called without a safe call.
    if (!offers.isNullOrEmpty()) {
        // take returns the whole list when it has fewer than five entries, so two offers give two
        // cards.
        val latestOffers = offers.take(5)
        Column {
            Row(
                modifier = Modifier
                    .padding(horizontal = defaultDimensions.medium, vertical = 0.dp)
                    .fillMaxWidth(),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                Text(
                    text = header,
                    style = typography.body1Bold,
                )
                Text(
                    text = "See All",
                    style = typography.button3,
                    modifier = Modifier.clickable {
                        onClickOfferSeeAll()
                    }
                )
            }

            Spacer(modifier = Modifier.height(defaultDimensions.small))

            LazyRow(
                horizontalArrangement = Arrangement.spacedBy(defaultDimensions.small)
            ) {
                // The edge spacers belong to the first and last items rather than the row, so the
                // scrolled content starts and ends with the same medium inset as the header.
                itemsIndexed(latestOffers) { index, offer ->
                    if (index == 0) {
                        Spacer(modifier = Modifier.width(defaultDimensions.medium))
                    }
                    OfferCard(offer, onClickOffer)
                    // With a single offer, index 0 is also the last index, so that one item gets
                    // both the leading and the trailing spacer.
                    if (index == latestOffers.size - 1) {
                        Spacer(modifier = Modifier.width(defaultDimensions.medium))
                    }
                }
            }
        }
    }
}

@Composable
fun OfferCard(
    offer: Offer,
    onClickOffer: (offerTrxId: String) -> Unit
) {
    // All card sizes derive from this width; at 400 dp the card is 400 × 0.358 = 143.2 dp wide.
    val screenWidth = LocalConfiguration.current.screenWidthDp
    val widthRatio = 0.358
    val ratio = 1.34
    val heightRatio = 0.2293

    // Clipping comes before the background so the tile colour is drawn inside the rounded shape.
    Column(Modifier
        .clip(shapes.medium)
        .background(color = darkThemeTile)
        .width((screenWidth * widthRatio).dp)
        .clickable {
            onClickOffer(offer.id)
        }
    ) {
        // The width and aspect ratio fix the image height; at 143.2 dp wide, 143.2 / 1.34 gives
        // about 106.9 dp.
        GlideImage(
            imageModel = { offer.imageUrl },
            modifier = Modifier
                .width((screenWidth * widthRatio).dp)
                .aspectRatio(ratio.toFloat()),
            imageOptions = ImageOptions(contentScale = ContentScale.Crop, contentDescription = ""),
            requestOptions = {
                RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop()
            },
        )

        // A fixed height keeps every card the same size whether the title takes one line or two;
        // at 400 dp it is 400 × 0.2293 ≈ 91.7 dp.
        Column(Modifier
            .fillMaxWidth()
            .height((screenWidth * heightRatio).dp)) {
            // SpaceBetween pins the title to the top and the shop name to the bottom of the
            // fixed-height area.
            Column(Modifier
                .padding(defaultDimensions.small)
                .fillMaxHeight(),
                verticalArrangement = Arrangement.SpaceBetween
            ) {
                Text(
                    text = offer.title,
                    style = typography.body1,
                    maxLines = 2,
                    color = greyTonesWhite
                )
                // Shows the first shop's title, or "---" when shops is null, the list is empty or
                // that title is null.
                Text(
                    text = offer.shops?.firstOrNull()?.title ?: "---",
                    style = typography.body2,
                    maxLines = 1,
                    color = greyTonesWhite
                )
            }
        }
    }
}
