/*
 * Renders a "Latest Events" header with a "See All" link above a horizontally scrolling row of
 * event cards, and renders nothing when the list is null or empty. Events lays out the header and
 * the lazy row and hands each Event to EventCard. EventCard sizes itself from the screen width and
 * reports a tap by passing the event's id to onClickEvent. A tap on "See All" calls
 * onClickEventSeeAll with no argument.
 */
package com.norlelio.mall.trx.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import com.norlelio.mall.trx.manager_mall.Event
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

@Composable
fun Events(events: List<Event>?, onClickEvent: (String) -> Unit, onClickEventSeeAll: () -> Unit) {
    // A null list and an empty list are treated alike: no composable is emitted, so the header is
    // hidden too.
    events?.let {
        if (it.isNotEmpty()) {
            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Row(
                    modifier = Modifier
                        .padding(horizontal = defaultDimensions.medium)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top,
                ) {
                    Text("Latest Events", typography.body1Bold)

                    // Only the text itself is clickable, not the rest of the header row.
                    Text("See All", typography.button3, modifier = Modifier.clickable {
                        onClickEventSeeAll()
                    })
                }

                Spacer(Modifier.height(defaultDimensions.small))

                // spacedBy inserts a small gap between neighbouring cards.
                LazyRow(horizontalArrangement = Arrangement.spacedBy(defaultDimensions.small)) {
                    // The extra medium-width spacers are emitted only with the first and last
                    // items. A one-element list gets both, because index 0 is then also size - 1.
                    itemsIndexed(it) { index, item ->
                        if (index == 0) {
                            Spacer(Modifier.width(defaultDimensions.medium))
                        }
                        EventCard(item) { eventId -> onClickEvent(eventId) }
                        if (index == it.size - 1) {
                            Spacer(Modifier.width(defaultDimensions.medium))
                        }
                    }
                }
            }
        }
    }
}

@Composable
fun EventCard(event: Event, onClickEvent: (String) -> Unit) {
    // screenWidthDp is in dp, and every card dimension below scales from it. On a 360dp screen the
    // card is 288dp wide.
    val screenWidth = LocalConfiguration.current.screenWidthDp
    val wd = screenWidth * 0.80

    Column(
        modifier = Modifier
            .clip(shapes.medium)
            .background(darkThemeTile)
            .width(width = wd.dp)
            .clickable {
                onClickEvent(event.id)
            }
    ) {
        // aspectRatio(2f) makes the image half as tall as it is wide, so 288dp wide gives 144dp
        // tall. The Glide override of 1080x540 keeps the same 2:1 ratio, with centerCrop trimming
        // the source to fit. DiskCacheStrategy.ALL stores both the original and the transformed
        // image.
        GlideImage(
            imageModel = { event.imageUrl },
            modifier = Modifier
                .width(width = wd.dp)
                .aspectRatio(2f),
            requestOptions = {
                RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .override(1080, 540)
                    .centerCrop()
            },
            imageOptions = ImageOptions(contentScale = ContentScale.Crop, contentDescription = ""),
        )

        // The title area has a fixed height of 16% of the screen width (57.6dp on a 360dp screen),
        // whatever the title's length. Every card therefore has the same height, and maxLines caps
        // the title at two lines.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height((screenWidth * 0.16).dp),
            contentAlignment = Alignment.TopStart
        ) {
            Text(
                event.title, typography.body1,
                maxLines = 2, color = greyTonesWhite,
                modifier = Modifier.padding(defaultDimensions.small)
            )
        }
    }
}
