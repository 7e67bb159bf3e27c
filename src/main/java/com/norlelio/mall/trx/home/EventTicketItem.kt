/*
 * Renders one reservation as a row: a thumbnail sized from the screen width, and beside it a text
 * column whose height is derived from that same width so it matches the image. The title comes
 * from the reservation's event, the date and time from its eventSlot, and the guest count from its
 * adult and children counts. The whole row is clickable and hands the tap to onClick.
 */
package com.norlelio.mall.trx.home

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
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.melviren.trx.models.EventReservation
import com.norlelio.mall.trx.tools.formatFromToTime
import com.norlelio.mall.trx.tools.toString
import com.norlelio.mall.trx.ui.components.Text
import com.norlelio.mall.trx.ui.theme.body1
import com.norlelio.mall.trx.ui.theme.body2
import com.norlelio.mall.trx.ui.theme.defaultDimensions
import com.norlelio.mall.trx.ui.theme.greyTonesDarkGrey
import com.norlelio.mall.trx.ui.theme.shapes
import com.norlelio.mall.trx.ui.theme.typography
import com.skydoves.landscapist.ImageOptions
import com.skydoves.landscapist.glide.GlideImage

/**
 * One reserved ticket in the list: the event's image, its title, the slot's date and time and the
 * number of guests. A tap hands over to onClick.
 */
@Composable
fun EventTicketItem(eventReservation: EventReservation, onClick: () -> Unit) {
    // The thumbnail takes 35.8% of the screen width in dp, as a Double. For example, a 360dp
    // screen gives w = 128.88.
    val w = LocalConfiguration.current.screenWidthDp * 0.358
    val slot = eventReservation.eventSlot

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onClick() }
            .padding(horizontal = defaultDimensions.medium, vertical = defaultDimensions.small),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Glide decodes to 750×560 px, a ratio of about 1.34 matching the aspect ratio below, then
        // center-crops. DiskCacheStrategy.ALL caches both the source and the resized result.
        GlideImage(
            imageModel = { eventReservation.event.image.toString() },
            modifier = Modifier
                .width(w.dp)
                .aspectRatio(1.34f)
                .clip(shapes.medium),
            requestOptions = {
                RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .override(750, 560)
                    .centerCrop()
            },
            imageOptions = ImageOptions(contentScale = ContentScale.Crop, contentDescription = "Event Image"),
        )
        Spacer(Modifier.width(defaultDimensions.small))
        // The height is w / 1.34, the image's own height at ratio 1.34; with w = 128.88 that is
        // about 96.2dp. SpaceBetween then pins the title to the top and the date and pax lines to
        // the bottom of that height.
        Column(
            modifier = Modifier
                .height((w / 1.34).dp)
                .padding(vertical = defaultDimensions.small),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.Start
        ) {
            // Long titles wrap to at most two lines.
            Text(
                eventReservation.event.title,
                typography.body1,
                maxLines = 2,
                modifier = Modifier.fillMaxWidth()
            )
            Column {
                // Day without a leading zero, short month and full year, then a comma and the time
                // range built from the slot's start and end.
                Text(
                    "${slot.date.toString("d MMM yyyy")}, ${formatFromToTime(slot.startTime, slot.endTime)}",
                    typography.body2,
                    maxLines = 1,
                    modifier = Modifier.fillMaxWidth()
                )
                // Adults and children are added together; for example, 2 adults and 1 child show
                // "3 pax".
                Text(
                    "${eventReservation.adult + eventReservation.children} pax",
                    typography.body2,
                    color = greyTonesDarkGrey,
                    maxLines = 1,
                    modifier = Modifier.fillMaxWidth()
                )
            }
        }
    }
}
