/*
 * Shows a list of offers that the user can filter by sub-category and refresh by swiping down.
 * OfferListScreen builds its view model from the navigation args and observes four LiveData
 * values: categories, offers, selected code and the refresh flag. Any change to these recomposes
 * the screen. On first composition the screen filters by "all", and tapping a sub-category stores
 * its code and filters again. Each offer is drawn by OfferListCard, which passes the tapped
 * offer's id back through onClickOffer.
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
import androidx.compose.runtime.LaunchedEffect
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
import com.norlelio.mall.trx.directory.SubCategories
import com.norlelio.mall.trx.manager_mall.Offer
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.navigation.home.OfferList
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
fun OfferListScreen(
    args: OfferList.OfferListArgs,
    onClickBack: () -> Unit,
    onClickOffer: (String) -> Unit,
) {
    // The screen is tracked under the JVM name of this composable's method
    val screenName = object : Any() {}.javaClass.enclosingMethod?.name
    // This call sits directly in the composable body, so it runs on every recomposition, not only
    // when the screen first appears.
    Analytics.trackScreenView(screenName)
    // A new factory is built on each composition, but viewModel() returns the view model already
    // held by the current owner, so args only matter when that view model is first created.
    val viewModelFactory = OfferListFactory(args)
    val vm: OfferListViewModel = viewModel(factory = viewModelFactory)
    val availableCategories by vm.availableCategories.observeAsState()
    // Before the LiveData emits, the value is null and becomes an empty list, so the screen shows
    // its empty state until data arrives.
    val availableCategoriesMutable = availableCategories?.toMutableList() ?: listOf()
    val offers by vm.offers.observeAsState()
    val offersMutable = offers?.toMutableList() ?: listOf()
    val selectedSubCatCode by vm.selectedSubCategoryCode.observeAsState()
    val isRefreshing by vm.isRefreshing.observeAsState()

    // Keyed on Unit, this runs once when the screen enters composition. It filters by "all"
    // without setting selectedSubCategoryCode, and the "all" fallback passed to SubCategories
    // keeps the highlighted chip consistent.
    LaunchedEffect(Unit) {
        vm.filter("all")
    }

    Scaffold(
        containerColor = darkThemeBG
    ) {
        SwipeRefresh(
            state = rememberSwipeRefreshState(isRefreshing = isRefreshing == true),
            onRefresh = {
                vm.isRefreshing.value = true
                vm.getMallData { outcome ->
                    vm.isRefreshing.value = false
                    // Only a failure is surfaced here; the list itself changes only through the
                    // observed LiveData.
                    when (outcome) {
                        is Outcome.Success -> {

                        }

                        is Outcome.Failure -> {
                            showSimpleToast(outcome.message)
                        }

                        else -> {

                        }
                    }
                }
            }
        ) {
            Column(
                modifier = Modifier.statusBarsPadding(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                NavigationBar(
                    screenTitle = "All Offers",
                    onClickBack = onClickBack
                )
                SubCategories(
                    availableCategoriesMutable,
                    selectedSubCatCode ?: "all"
                ) {
                    // The code is stored before filtering so the selected chip and the filtered
                    // list update from the same value.
                    vm.selectedSubCategoryCode.value = it
                    vm.filter(it)
                }
                // The empty message is placed in a full-size LazyColumn so it takes the same space
                // the offer list would.
                if (offersMutable.isEmpty()) {
                    LazyColumn(modifier = Modifier.fillMaxSize()) {
                        item { Text(text = "No offer") }
                    }
                } else {
                    Spacer(modifier = Modifier.height(defaultDimensions.small))
                    LazyColumn(modifier = Modifier.fillMaxSize()) {
                        // index reads the same element that offer already holds.
                        itemsIndexed(offersMutable) { index, offer ->
                            OfferListCard(offer = offersMutable[index], onClickOffer = onClickOffer)
                        }
                    }
                }

            }
        }
    }
}

/**
 * Draws one offer as a tappable row with a cropped image on the left and, on the right, the title
 * and the name of the first shop.
 */
@Composable
fun OfferListCard(
    offer: Offer,
    onClickOffer: (String) -> Unit
) {
    val configuration = LocalConfiguration.current
    val screenWidthDp = configuration.screenWidthDp
    // The image width is 35.8% of the screen width; on a 360dp screen that is 360 × 0.358 =
    // 128.88dp.
    val percent: Double = .358
    val imgWidth = screenWidthDp * percent
    // Height follows as width / 1.34, so 128.88dp wide gives about 96.18dp tall.
    val imgAspect = 1.34F
    val modifier = Modifier
        .clickable {
            // Only the offer id is passed on, not the Offer object.
            onClickOffer.invoke(offer.id)
        }
        .padding(vertical = defaultDimensions.small)
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Column(
            modifier = Modifier
                .padding(horizontal = defaultDimensions.medium),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {

                GlideImage(
                    imageModel = { offer.imageUrl },
                    requestOptions = {
                        RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .override(750, 560)
                            .centerCrop()
                    },
                    modifier = Modifier
                        .width(imgWidth.dp)
                        .aspectRatio(imgAspect)
                        .clip(shapes.medium),
                    imageOptions = ImageOptions(contentScale = ContentScale.Crop, contentDescription = "Offer Image"),
                )
                Spacer(modifier = Modifier.width(defaultDimensions.small))
                Column(
                    verticalArrangement = Arrangement.SpaceBetween,
                    horizontalAlignment = Alignment.Start,
                    modifier = Modifier
                        .height((imgWidth / 1.34).dp)
                        .padding(vertical = defaultDimensions.small)
                ) {
                    Text(
                        text = offer.title,
                        style = typography.body1,
                        maxLines = 2,
                        modifier = Modifier.fillMaxWidth()
                    )
                    Text(
                        text = offer.shops?.firstOrNull()?.title ?: "---",
                        style = typography.body2,
                        maxLines = 1,
                        modifier = Modifier.fillMaxWidth()
                    )
                }
            }

        }
    }
}
