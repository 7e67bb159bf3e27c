/*
 * Shows a pull-to-refresh list of exclusive events from EventExclusiveListViewModel and draws each
 * event as a tappable card. The screen observes two LiveData values on the model: the event map,
 * whose values become the list, and a refreshing flag that drives the swipe indicator. A swipe
 * sets the flag, asks the model to reload through getEvents, then clears the flag in the callback
 * and toasts any failure message. Tapping a card passes that event's id to onClickEvent, and the
 * navigation bar's back action calls onClickBack.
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
import com.melviren.trx.models.Event
import com.norlelio.mall.trx.analyics.Analytics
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
fun EventExclusiveListScreen(
    onClickBack: () -> Unit,
    onClickEvent: (Int) -> Unit,
) {

    // The anonymous object's enclosing method is this composable, so the tracked screen name is
    // this function's name; as a plain call in the body it runs again whenever the function
    // recomposes.
    Analytics.trackScreenView(object : Any() {}.javaClass.enclosingMethod?.name)

    val model = viewModel(EventExclusiveListViewModel::class.java)
    // Only the map's values are listed, in the map's iteration order; a null value, such as before
    // any data arrives, becomes an empty list and shows the "No event" row.
    val list = (model.exclusiveEvents.observeAsState().value?.values?.toMutableList()
        ?: emptyList())
    // The flag is a nullable Boolean, so the comparison with true below treats null as not
    // refreshing.
    val isRefreshing by model.isRefreshing.observeAsState()
    Scaffold(containerColor = darkThemeBG) {
        SwipeRefresh(
            state = rememberSwipeRefreshState(isRefreshing = isRefreshing == true),
            onRefresh = {
                model.isRefreshing.value = true
                model.getEvents { result ->
                    model.isRefreshing.value = false
                    // The flag is cleared before either branch, so the indicator stops on success
                    // and failure alike; success needs no further action in this callback.
                    when (result) {
                        is Outcome.Success -> {}

                        is Outcome.Failure -> {
                            showSimpleToast(result.message)
                        }
                    }
                }
            }
        ) {
            Column(Modifier.statusBarsPadding()) {
                NavigationBar(
                    "All Exclusive Events",
                    onClickBack,
                )
                // The empty message also sits in a full-size LazyColumn, like the populated list,
                // so the pull gesture has scrollable content in both states.
                if (list.isEmpty()) {
                    LazyColumn(Modifier.fillMaxSize()) {
                        item { Text("No event") }
                    }
                } else {
                    Spacer(modifier = Modifier.height(defaultDimensions.small))
                    LazyColumn(Modifier.fillMaxSize()) {
                        itemsIndexed(list) { i, e ->
                            EventListCard(e, onClickEvent)
                        }
                    }
                }
            }
        }
    }
}

@Composable
fun EventListCard(event: Event, onClickEvent: (Int) -> Unit) {
    // Read for the current screen width in dp, which sizes the image below.
    val cfg = LocalConfiguration.current

    // The whole padded row is the tap target and reports only the event's id.
    val mod = Modifier
        .clickable { onClickEvent(event.id) }
        .padding(
            vertical = defaultDimensions.small
        )
    Row(mod, Arrangement.Start, Alignment.Top) {
        // Equal medium spacers here and after the column give the card matching side margins.
        Spacer(Modifier.width(defaultDimensions.medium))

        Column(
            Modifier,
            Arrangement.Top,
            Alignment.Start
        ) {
            Row(
                Modifier,
                Arrangement.Start,
                Alignment.CenterVertically
            ) {
                // image width is a fixed fraction of the screen width
                val w = cfg.screenWidthDp * 0.358
                // Glide decodes the image to 750 by 560 pixels, center-cropped, a ratio of about
                // 1.34 that matches the layout aspect ratio; DiskCacheStrategy.ALL keeps both the
                // source data and the transformed result on disk.
                GlideImage(
                    imageModel = { event.image.toString() },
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
                // The column's height equals the image height, so the text lines up with the
                // image. For example, on a 400dp-wide screen w is 143.2dp and the height is 143.2
                // / 1.34, about 106.9dp. SpaceBetween pins the title, up to two lines, to the top
                // and the one-line date to the bottom.
                Column(
                    Modifier
                        .height((w / 1.34).dp)
                        .padding(
                            vertical = defaultDimensions.small
                        ),
                    Arrangement.SpaceBetween,
                    Alignment.Start
                ) {
                    Text(
                        event.title,
                        typography.body1,
                        maxLines = 2,
                        modifier = Modifier.fillMaxWidth()
                    )
                    Text(
                        event.date,
                        typography.body2,
                        maxLines = 1,
                        modifier = Modifier.fillMaxWidth()
                    )
                }
            }
        }
        Spacer(Modifier.width(defaultDimensions.medium))
    }
}
