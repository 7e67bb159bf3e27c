/*
 * Shows a pull-to-refresh list of reward catalogues. CatalogueListScreen builds a
 * CatalogueListViewModel from the navigation args and observes its catalogues and isRefreshing
 * LiveData. It passes each catalogue to RewardListCard, which shows the catalogue's image and name
 * and reports its id when tapped. A pull sets isRefreshing to true, asks the view model to reload
 * through getCatalogues, and clears the flag in the callback, showing a toast only when the result
 * is a failure.
 */
package com.norlelio.mall.trx.rewards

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
import com.norlelio.mall.trx.manager_crm.Catalogue
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.navigation.rewards.CatalogueList
import com.norlelio.mall.trx.tools.showSimpleToast
import com.norlelio.mall.trx.ui.components.NavigationBar
import com.norlelio.mall.trx.ui.components.Text
import com.norlelio.mall.trx.ui.theme.body1
import com.norlelio.mall.trx.ui.theme.darkThemeBG
import com.norlelio.mall.trx.ui.theme.defaultDimensions
import com.norlelio.mall.trx.ui.theme.shapes
import com.norlelio.mall.trx.ui.theme.typography
import com.skydoves.landscapist.ImageOptions
import com.skydoves.landscapist.glide.GlideImage

@Composable
fun CatalogueListScreen(
    args: CatalogueList.CatalogueListArgs,
    onClickBack: () -> Unit,
    onClickCatalogue: (String) -> Unit
) {
    // The anonymous object's enclosing method is this function, so the screen view is tracked
    // under the name CatalogueListScreen.
    Analytics.trackScreenView(object {}.javaClass.enclosingMethod?.name)
    // viewModel() returns the existing instance for the same owner, so the factory and its args
    // are only used when the view model is first created.
    val viewModel =
        viewModel<CatalogueListViewModel>(factory = CatalogueListFactory(args))
    // Before the first value arrives the LiveData yields null, which becomes an empty list and
    // shows the "No reward" branch.
    val rewardList: List<Catalogue> =
        viewModel.catalogues.observeAsState().value?.toMutableList() ?: listOf()
    // This can be null before any value is set; the comparison with true below treats null as not
    // refreshing.
    val isRefreshing by viewModel.isRefreshing.observeAsState()

    Scaffold(
        containerColor = darkThemeBG,
    ) {
        SwipeRefresh(
            state = rememberSwipeRefreshState(isRefreshing == true),
            onRefresh = {
                viewModel.isRefreshing.value = true
                viewModel.getCatalogues {
                    // The flag is cleared before the outcome is checked, so the indicator stops on
                    // both success and failure.
                    viewModel.isRefreshing.value = false
                    when(it) {
                        is Outcome.Success -> {}
                        is Outcome.Failure -> { showSimpleToast(it.message) }
                    }
                }
            }
            ){
            Column(modifier = Modifier.statusBarsPadding()) {
                NavigationBar(
                    screenTitle = "All Rewards",
                    onClickBack = onClickBack
                )
                // The empty state is still a full-size LazyColumn, so SwipeRefresh has scrollable
                // content to pull and the user can retry.
                if (rewardList.isEmpty()) {
                    LazyColumn(modifier = Modifier.fillMaxSize()) {
                        item { Text(text = "No reward") }
                    }
                } else {
                    // The top gap is added only when there are rewards to list.
                    Spacer(modifier = Modifier.height(defaultDimensions.small))
                    LazyColumn(modifier = Modifier.fillMaxSize()) {
                        // The index is ignored; each card only needs its catalogue.
                        itemsIndexed(rewardList) { _, catalogue ->
                            RewardListCard(catalogue, onClickCatalogue = onClickCatalogue)
                        }
                    }
                }
            }
        }
    }
}

@Composable
fun RewardListCard(catalogue: Catalogue, onClickCatalogue: (String) -> Unit) {
    // Width in dp drives both the image size and the text column height below.
    val screenWidth = LocalConfiguration.current.screenWidthDp

    Row(modifier = Modifier
        .clickable {
            onClickCatalogue(catalogue.id)
        }
        .padding(horizontal = defaultDimensions.medium, vertical = defaultDimensions.small),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
        ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The image is 35.8% of the screen width, and its height is the width divided by
                // 1.34; on a 360dp screen that gives about 128.9dp by 96.2dp. Glide loads a 750 by
                // 560 centre-cropped bitmap, close to the same 1.34 ratio.
                GlideImage(
                    imageModel = { catalogue.imageUrl },
                    requestOptions = {
                        RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .override(750, 560)
                            .centerCrop()
                    },
                    modifier = Modifier
                        .width((screenWidth * 0.358).dp)
                        .aspectRatio(1.34f)
                        .clip(shapes.medium)
                    ,
                    imageOptions = ImageOptions(contentScale = ContentScale.Crop,
                    contentDescription = "Reward Image")
                )
                Spacer(modifier = Modifier.width(defaultDimensions.small))
                // This height uses the same formula as the image's aspect ratio, so the text
                // column matches the image height, about 96.2dp on a 360dp screen.
                Column(
                    modifier = Modifier
                        .height((screenWidth * 0.358 / 1.34).dp)
                        .padding(horizontal = 0.dp, vertical = defaultDimensions.small),
                    verticalArrangement = Arrangement.SpaceBetween,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Long names are cut off after two lines. With a single child, SpaceBetween
                    // places the name at the top of the column.
                    Text(
                        text = catalogue.name,
                        style = typography.body1,
                        modifier = Modifier.fillMaxWidth(),
                        maxLines = 2
                    )
                }
            }
        }
    }
}
