/*
 * Renders one event's details from a Compose State holding a nullable Event, and reads the value
 * at each use so the screen recomposes when the event loads or changes. A scrolling Box wraps a
 * ConstraintLayout with two references. One holds the header column: image, title, tier row, date
 * and venue fields, and the RSVP block. The other holds the description, constrained to sit below
 * the header. Navigation is left to the three callback lambdas, and the session count decides
 * whether the date field shows a single slot or links to the full session list.
 */
package com.norlelio.mall.trx.home

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.constraintlayout.compose.ConstraintLayout
import com.bumptech.glide.request.RequestOptions
import com.melviren.trx.models.Event
import com.norlelio.mall.trx.tools.formatFromToTime
import com.norlelio.mall.trx.tools.toString
import com.norlelio.mall.trx.ui.components.Fields
import com.norlelio.mall.trx.ui.components.HorizontalDivider
import com.norlelio.mall.trx.ui.components.HtmlText
import com.norlelio.mall.trx.ui.components.PrimaryButton1
import com.norlelio.mall.trx.ui.components.Text
import com.norlelio.mall.trx.ui.theme.body2
import com.norlelio.mall.trx.ui.theme.h2
import com.norlelio.mall.trx.ui.theme.darkThemeBG
import com.norlelio.mall.trx.ui.theme.defaultDimensions
import com.norlelio.mall.trx.ui.theme.greyTonesWhite
import com.norlelio.mall.trx.ui.theme.typography
import com.skydoves.landscapist.ImageOptions
import com.skydoves.landscapist.glide.GlideImage

/**
 * Lays out the event detail screen in a scrolling ConstraintLayout: header column on top, HTML
 * description beneath it.
 */
@Composable
fun EventExclusiveDetailsContent(
    scrollState: ScrollState,
    innerPadding: PaddingValues,
    event: State<Event?>,
    count: Int,
    onClickViewAllSessions: () -> Unit,
    onClickShop: (String) -> Unit,
    onClickRSVP: () -> Unit
) {
    // These are plain aliases; eventDelegate is the same State object, so every later read of
    // .value still tracks changes.
    val eventDelegate = event
    val numOfSessions = count
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(innerPadding)
            .verticalScroll(scrollState)
    ) {
        ConstraintLayout {
            // Vertical order comes from the constraints, not from code order: the description box
            // is declared first but is linked under the header's bottom, and the header is linked
            // to the parent's top.
            val (contentBox, gradientBox) = createRefs()
            val modifier = Modifier.constrainAs(contentBox) {
                top.linkTo(gradientBox.bottom)
            }
            Box(
                modifier = modifier,
                contentAlignment = Alignment.TopStart
            ) {
                // A null description passes this check, since null is not equal to the empty
                // string, and shows "---"; only an empty string skips HtmlText entirely.
                if (eventDelegate.value?.description != "") {
                    HtmlText(eventDelegate.value?.description ?: "---")
                }
            }
            val gradientBoxModifier = Modifier.constrainAs(gradientBox) {
                top.linkTo(parent.top)
            }.background(color = darkThemeBG)
            Column(
                modifier = gradientBoxModifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The aspect ratio of 1.3333 makes the image four wide to three high, so a 360dp
                // width gives a 270dp height; Crop fills that box and trims the overflow.
                GlideImage(
                    imageModel = { eventDelegate.value?.image.toString() },
                    modifier = Modifier.aspectRatio(1.3333f, matchHeightConstraintsFirst = false),
                    requestOptions = { RequestOptions() },
                    imageOptions = ImageOptions(contentScale = ContentScale.Crop, contentDescription = ""),
                )
                Spacer(modifier = Modifier.height(defaultDimensions.medium))
                Text(
                    eventDelegate.value?.title ?: "-",
                    style = typography.h2,
                    color = greyTonesWhite,
                    modifier = Modifier.padding(horizontal = defaultDimensions.medium)
                )
                Spacer(modifier = Modifier.height(defaultDimensions.medium))
                // The tier row is composed only when the list has at least one entry; orEmpty
                // below still gives items a non-null list.
                if (eventDelegate.value?.tiers.isNullOrEmpty().not()) {
                    Box(
                        modifier = Modifier.padding(horizontal = defaultDimensions.medium),
                        contentAlignment = Alignment.TopStart
                    ) {
                        LazyRow(
                            horizontalArrangement = Arrangement.spacedBy(defaultDimensions.small),
                            content = {
                                items(eventDelegate.value?.tiers.orEmpty()) { tier ->
                                    Text(
                                        text = tier.toString(),
                                        style = typography.body2
                                    )
                                }
                            }
                        )
                    }
                }
                Spacer(modifier = Modifier.height(defaultDimensions.medium))
                // With exactly one session the field shows the first slot as the date in "d MMM"
                // form, such as "5 Mar", then the formatted start to end time. This branch
                // requires a loaded event with at least one slot, because of the non-null
                // assertion and first(). Any other count shows "View all sessions", but the field
                // is clickable only when the count is above one, so a count of zero shows that
                // text with no action.
                Fields(
                    title = "Date & Time",
                    value = if (numOfSessions == 1) {
                        with(eventDelegate.value!!.slots.first()) {
                            "${date?.toString("d MMM")}, ${
                                formatFromToTime(
                                    startTime,
                                    endTime
                                )
                            }"
                        }
                    } else {
                        "View all sessions"
                    },
                    isClickable = numOfSessions > 1,
                    onFieldClick = {
                        if (numOfSessions > 1) {
                            onClickViewAllSessions()
                        }
                    }
                )
                // The venue field is always marked clickable, but onClickShop runs only when the
                // event has a non-null venueId, which it receives as its argument.
                Fields(
                    title = "Venue",
                    value = eventDelegate.value?.venueTitle ?: "-",
                    isClickable = true,
                    onFieldClick = {
                        eventDelegate.value?.venueId?.let(onClickShop)
                    }
                )
                Spacer(modifier = Modifier.height(defaultDimensions.small))
                // This nested column centres the RSVP button and its note on the dark background,
                // unlike the start-aligned header content around it.
                Column(
                    modifier = Modifier
                        .background(color = darkThemeBG)
                        .padding(defaultDimensions.small),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    PrimaryButton1(
                        label = "RSVP",
                        onClick = onClickRSVP
                    )
                    Spacer(modifier = Modifier.height(defaultDimensions.small))
                    Text(
                        text = "This will take you to a confirmation page",
                        style = typography.body2
                    )
                    Spacer(modifier = Modifier.height(defaultDimensions.medium))
                }
                // The inset divider closes the header column, just above where the constrained
                // description begins.
                HorizontalDivider(Modifier.padding(horizontal = defaultDimensions.medium))
            }
        }
    }
}
