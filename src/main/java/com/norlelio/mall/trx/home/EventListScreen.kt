/*
 * Renders a pull-to-refresh list of mall events, each as a tappable card with a cropped image, a
 * title and a date. EventListScreen observes the view model's events map and refreshing flag as
 * state, turns the map's values into a list, and hands each entry to EventListCard. A swipe sets
 * the refreshing flag, asks the view model for fresh mall data, and clears the flag in the
 * callback whatever the outcome, showing a toast only on failure. Tapping a card passes the
 * event's id up through onClickEvent.
 */
package com.norlelio.mall.trx.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import com.norlelio.mall.trx.analyics.Analytics
import com.norlelio.mall.trx.manager_mall.Event
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.tools.showSimpleToast
import com.norlelio.mall.trx.ui.components.NavigationBar
import com.norlelio.mall.trx.ui.components.Text
import com.norlelio.mall.trx.ui.theme.body1
import com.norlelio.mall.trx.ui.theme.body2
import com.norlelio.mall.trx.ui.theme.darkThemeBG
import com.norlelio.mall.trx.ui.theme.defaultDimensions
import com.norlelio.mall.trx.ui.theme.shapes
import com.norlelio.mall.trx.ui.theme.typography
import com.skydoves.landscapist.ImageOptions
import com.skydoves.landscapist.glide.GlideImage

@Composable
fun EventListScreen(
    onClickBack: () -> Unit,
    onClickEvent: (String) -> Unit
) {
    // The anonymous object's enclosing method is this composable, so the screen is tracked under
    // the function's own name; being in the composable body, the call runs again on every
    // recomposition.
    Analytics.trackScreenView(object {}::class.java.enclosingMethod?.name)

    val viewModel = viewModel<EventListViewModel>()
    val eventMap by viewModel.events.observeAsState()
    // A null map (before the LiveData has a value) or an empty map gives an empty list, which
    // selects the "No event" branch; cards appear in the map's value iteration order.
    val events = eventMap?.values?.toMutableList() ?: emptyList()
    // The observed value is null until the LiveData emits, so it is compared with true below,
    // making null count as not refreshing.
    val isRefreshing by viewModel.isRefreshing.observeAsState()

    Scaffold(
        containerColor = darkThemeBG
    ) {
        // The flag is cleared at the start of the callback, before the result is checked, so the
        // spinner stops on both success and failure.
        SwipeRefresh(
            state = rememberSwipeRefreshState(isRefreshing = (isRefreshing == true)),
            onRefresh = {
                viewModel.isRefreshing.value = true
                viewModel.getMallData { result ->
                    viewModel.isRefreshing.value = false
                    when (result) {
                        is Outcome.Success -> {}
                        is Outcome.Failure -> showSimpleToast(result.message)
                    }
                }
            },
        ) {
            Column(
                modifier = Modifier.statusBarsPadding()
            ) {
                NavigationBar(screenTitle = "All Events", onClickBack = onClickBack)

                if (events.isEmpty()) {
                    // Even the empty state uses a screen-filling LazyColumn, which keeps a
                    // scrollable container under SwipeRefresh so pulling to refresh still works
                    // with no events.
                    LazyColumn(modifier = Modifier.fillMaxSize()) {
                        item { Text(text = "No event") }
                    }
                } else {
                    Spacer(Modifier.height(defaultDimensions.small))
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                    ) {
                        // The index from itemsIndexed is ignored; each card only needs the event
                        // itself.
                        itemsIndexed(events) { _, event ->
                            EventListCard(event, onClickEvent)
                        }
                    }
                }
            }
        }
    }
}

@Composable
fun EventListCard(event: Event, onClickEvent: (String) -> Unit) {
    // The screen width in dp drives both the image width and the text column's height, so the card
    // scales with the device.
    val screenWidth = LocalConfiguration.current.screenWidthDp

    // clickable comes before padding in the chain, so the tap area includes the vertical padding
    // around the card.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onClickEvent(event.id) }
            .padding(vertical = defaultDimensions.small),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Column(
            modifier = Modifier
                .padding(horizontal = defaultDimensions.medium),
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // The image is 35.8% of the screen width, with height set by the 1.34 aspect
                // ratio; on a 360dp screen that is about 128.9dp wide and 96.2dp tall, the same
                // 96.2dp the text column computes from the same formula. Glide decodes to 750x560,
                // center-crops, and caches on disk with DiskCacheStrategy.ALL.
                GlideImage(
                    imageModel = { event.imageUrl },
                    modifier = Modifier
                        .width((screenWidth * 0.358).dp)
                        .aspectRatio(1.34f)
                        .clip(shapes.medium),
                    imageOptions = ImageOptions(contentScale = ContentScale.Crop, contentDescription = "Event Image"),
                    requestOptions = {
                        RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .override(750, 560)
                            .centerCrop()
                    },
                )

                // Separates the image from the text column by the theme's small spacing.
                Spacer(modifier = Modifier.width(defaultDimensions.small))

                // Text column matches the image height
                Column(
                    verticalArrangement = Arrangement.SpaceBetween,
                    horizontalAlignment = Alignment.Start,
                    modifier = Modifier
                        .height((screenWidth * 0.358 / 1.34).dp)
                        .padding(vertical = defaultDimensions.small),
                ) {
                    // Event name
                    Text(
                        text = event.title,
                        style = typography.body1,
                        modifier = Modifier.fillMaxWidth(),
                        maxLines = 2
                    )

                    // Date
                    Text(
                        text = event.date,
                        style = typography.body2,
                        modifier = Modifier.fillMaxWidth(),
                        maxLines = 1
                    )
                }
            }
        }
    }
}
