/*
 * Shows a header row with a label and a "See All" action above a horizontally scrolling row of
 * event cards, and shows nothing when the event list is null or empty. Tapping a card passes that
 * event's id up through onClickExclusiveEvent, while "See All" calls onClickEventSeeAll. Each card
 * is sized from the current screen width in dp, so the image and title area scale with the device.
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
import com.melviren.trx.models.Event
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
fun EventsExclusive(
    label: String = "Exclusive Events for You",
    events: List<Event>?,
    onClickExclusiveEvent: (eventId: Int) -> Unit,
    onClickEventSeeAll: () -> Unit,
) {
    // Returning early also skips the header, so a null or empty list leaves no section at all;
    // after this check events is smart-cast to a non-null list for the uses below.
    if (events.isNullOrEmpty()) return
    Column {
        Row(
            modifier = Modifier
                .padding(horizontal = defaultDimensions.medium)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            Text(
                text = label,
                style = typography.body1Bold,
            )
            Text(
                text = "See All",
                style = typography.button3,
                modifier = Modifier.clickable { onClickEventSeeAll() }
            )
        }
        Spacer(modifier = Modifier.height(height = defaultDimensions.small))
        LazyRow(horizontalArrangement = Arrangement.spacedBy(space = defaultDimensions.small)) {
            // Edge spacers are added inside the first and last items instead of around the row.
            // With three events, index 0 gets the leading spacer and index 2 the trailing one, and
            // a single-event list gets both in its only item.
            itemsIndexed(events) { eventIndex, event ->
                if (eventIndex == 0) Spacer(modifier = Modifier.width(defaultDimensions.medium))
                EventCard(event = event, onClickEvent = { onClickExclusiveEvent(it) })
                if (eventIndex == events.size - 1) Spacer(modifier = Modifier.width(defaultDimensions.medium))
            }
        }
    }
}

@Composable
fun EventCard(
    event: Event,
    onClickEvent: (eventId: Int) -> Unit,
) {
    // The width comes from screenWidthDp, so sizes follow the configuration. For example, 400
    // gives a 320.dp card and image, a 160.dp image height from the 2:1 aspect ratio, and a 64.dp
    // title box from 0.16 × 400.
    val configuration = LocalConfiguration.current
    val screenWidth = configuration.screenWidthDp
    Column(
        modifier = Modifier
            .clip(shapes.medium)
            .background(color = darkThemeTile)
            .width((screenWidth * 0.8).dp)
            .clickable { onClickEvent(event.id) },
    ) {
        GlideImage(
            imageModel = { event.image.toString() },
            modifier = Modifier
                .width((screenWidth * 0.8).dp)
                .aspectRatio(2f),
            imageOptions = ImageOptions(contentScale = ContentScale.Crop, contentDescription = ""),
            requestOptions = {
                RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .override(1080, 540)
                    .centerCrop()
            },
        )
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height((0.16 * screenWidth).dp)
        ) {
            // The title is limited to two lines so it stays inside the fixed-height box below the
            // image.
            Text(
                text = event.title,
                style = typography.body1,
                maxLines = 2,
                color = greyTonesWhite,
                modifier = Modifier.padding(defaultDimensions.small),
            )
        }
    }
}
