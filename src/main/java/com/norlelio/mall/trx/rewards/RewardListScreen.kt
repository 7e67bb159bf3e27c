/*
 * Shows the user's collected rewards in a pull-to-refresh list sorted by expiry date, or an
 * explanatory message when there are none. RewardListScreen reads the rewards and isRefreshing
 * LiveData from RewardListViewModel. A pull sets isRefreshing, calls getRewards, and clears the
 * flag in its callback. Each reward is drawn by RewardListCard, which passes the reward's id back
 * through onClickReward when tapped.
 */
package com.norlelio.mall.trx.rewards

import androidx.compose.foundation.clickable
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import com.norlelio.mall.trx.analyics.Analytics
import com.norlelio.mall.trx.manager_crm.Reward
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.tools.showSimpleToast
import com.norlelio.mall.trx.ui.components.NavigationBar
import com.norlelio.mall.trx.ui.components.Text
import com.norlelio.mall.trx.ui.theme.body2
import com.norlelio.mall.trx.ui.theme.darkThemeBG
import com.norlelio.mall.trx.ui.theme.defaultDimensions
import com.norlelio.mall.trx.ui.theme.greyTonesDarkGrey
import com.norlelio.mall.trx.ui.theme.shapes
import com.norlelio.mall.trx.ui.theme.typography
import com.skydoves.landscapist.ImageOptions
import com.skydoves.landscapist.glide.GlideImage

@Composable fun RewardListScreen(onClickBack: () -> Unit, onClickReward: (String) -> Unit) {
    // Screen name is taken from the enclosing function's name
    Analytics.trackScreenView(object {}.javaClass.enclosingMethod?.name)


    // viewModel() returns the same RewardListViewModel instance across recompositions for the
    // current ViewModelStoreOwner, so refresh state survives recomposition.
    val model = viewModel<RewardListViewModel>()

    // The observed value's values are copied into a new list on every recomposition, so sorting
    // never touches the view model's collection. A null value, such as before the first emission,
    // yields an empty list and therefore the empty-state message.
    val rewards: MutableList<Reward> = model.rewards.observeAsState().value?.values?.toMutableList() ?: arrayListOf()
    // sortBy is stable and ascending, so the earliest-expiring reward comes first and rewards with
    // equal expiryDate keep their original relative order.
    rewards.sortBy {reward -> reward.expiryDate}

    // The value is null until the LiveData first emits; the refresh state below treats that as not
    // refreshing.
    val isRefreshing: Boolean? by model.isRefreshing.observeAsState()

    // The indicator follows isRefreshing. onRefresh sets it before the request, and the getRewards
    // callback clears it whatever the outcome, so the spinner stops on both success and failure.
    Scaffold (
        containerColor = darkThemeBG,
        content = {

            SwipeRefresh(state = rememberSwipeRefreshState(isRefreshing ?: false),
                         onRefresh = {
                             model.isRefreshing.value = true
                             model.getRewards { outcome: Outcome ->
                                 model.isRefreshing.value = false
                                 // Success needs no extra step in this callback; only a failure is
                                 // surfaced, as a toast carrying the outcome's message.
                                 when (outcome) {
                                     is Outcome.Success -> Unit
                                     is Outcome.Failure -> showSimpleToast(outcome.message)
                                 }
                             }
                         }) {
                // statusBarsPadding keeps the navigation bar clear of the system status bar.
                Column(modifier = Modifier
                    .statusBarsPadding()
                    .fillMaxSize()) {

                    NavigationBar("My Collected Rewards",
                            onClickBack)

                    // Empty covers both a genuinely empty result and LiveData that has not emitted
                    // yet.
                    if (rewards.isEmpty()) {
                        // verticalScroll makes the empty state scrollable, so the pull gesture
                        // still reaches SwipeRefresh through nested scrolling when no list is
                        // shown.
                        Box(modifier = Modifier
                                .fillMaxSize()
                                .padding(top = defaultDimensions.large * 2)
                                .verticalScroll(rememberScrollState()),
                                contentAlignment = Alignment.TopStart) {

                            Text(text = "Looks like you haven’t collected any rewards yet. You can collect rewards by exploring our exclusive rewards catalogue.",
                                    textAlign = TextAlign.Center,
                                    color = greyTonesDarkGrey,
                                    modifier = Modifier
                                            .fillMaxWidth()
                                            .padding(horizontal = defaultDimensions.medium + defaultDimensions.large,
                                                     vertical = defaultDimensions.large))
                        }
                    } else {
                        Spacer(modifier = Modifier.height(defaultDimensions.small))

                        LazyColumn(modifier = Modifier.fillMaxSize()) {
                            // The index is ignored; every card gets the same onClickReward handler
                            // and reports its own reward.
                            itemsIndexed(rewards) {_, reward: Reward ->
                                RewardListCard(reward = reward, onClickReward = onClickReward) }
                        }
                    }
                }

            }


        }
    )
}

/**
 * One row per reward; a tap anywhere on the row, including the padding, calls onClickReward with
 * reward.id.
 */
@Composable fun RewardListCard(reward: Reward, onClickReward: (String) -> Unit) {

    // screenWidthDp is an Int in dp, so the image size below scales with the device's width.
    val width = LocalConfiguration.current.screenWidthDp

    Row(modifier = Modifier
            .clickable { onClickReward(reward.id) }
            .padding(vertical = defaultDimensions.small),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top) {

        Spacer(modifier = Modifier.width(defaultDimensions.medium))

        Column {

            Row(verticalAlignment = Alignment.CenterVertically) {

                // The image is 35.8% of screen width at a 1.34 ratio. For a 360dp screen, the
                // width is 128.88dp and the height is 128.88 / 1.34 ≈ 96.18dp.
                val imageWidth = width * 0.358
                val imageHeight = imageWidth / 1.34
                // Glide decodes at a fixed 750×560 (≈1.34, matching the displayed ratio) and
                // center-crops, whatever the on-screen size. DiskCacheStrategy.ALL keeps both the
                // source and the transformed result on disk.
                GlideImage(imageModel = { reward.getImageURL() },
                           requestOptions = {
                               RequestOptions()
                                       .diskCacheStrategy(DiskCacheStrategy.ALL)
                                       .override(750, 560)
                                       .centerCrop()
                           },
                           modifier = Modifier
                                   .width(imageWidth.dp)
                                   .aspectRatio(1.34F)
                                   .clip(shapes.medium),
                           imageOptions = ImageOptions(contentScale = ContentScale.Crop,
                           contentDescription = "Reward Image"))

                Spacer(modifier = Modifier.width(defaultDimensions.small))

                // The column's height equals the image height, so SpaceBetween pins the name to
                // the top and the expiry line to the bottom, level with the image edges.
                Column(verticalArrangement = Arrangement.SpaceBetween,
                       horizontalAlignment = Alignment.Start,
                       modifier = Modifier.height(imageHeight.dp).padding(vertical = defaultDimensions.small)) {

                    Text(text = reward.name,
                         maxLines = 3,
                         modifier = Modifier.fillMaxWidth().padding(end = defaultDimensions.small))

                    Text(text = "Valid until ${reward.getExpiryLongMonthDateText()}",
                         modifier = Modifier.fillMaxWidth(),
                         style = typography.body2,
                         maxLines = 1)

                }
            }
        }

        // The trailing spacer mirrors the leading one, giving equal medium margins on both sides
        // of the card.
        Spacer(modifier = Modifier.width(defaultDimensions.medium))
    }
}
