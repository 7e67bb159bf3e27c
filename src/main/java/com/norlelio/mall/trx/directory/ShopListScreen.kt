/*
 * Shows a scrollable list of shops from a view model, under a titled bar with a back action.
 * ShopListScreen builds the view model from its navigation args and asks it once to filter by the
 * given shop id. It then renders whatever the similarShops LiveData currently holds, with one
 * ShopListCard per Location. Each card reports the tapped shop's id through onClickShop, and an
 * empty or not-yet-emitted list shows a "No shop" message instead.
 */
package com.norlelio.mall.trx.directory

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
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
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.norlelio.mall.trx.analyics.Analytics
import com.norlelio.mall.trx.manager_mall.Location
import com.norlelio.mall.trx.navigation.directory.ShopList
import com.norlelio.mall.trx.ui.components.NavigationBar
import com.norlelio.mall.trx.ui.components.Text
import com.norlelio.mall.trx.ui.theme.body1
import com.norlelio.mall.trx.ui.theme.darkThemeBG
import com.norlelio.mall.trx.ui.theme.darkThemeTile
import com.norlelio.mall.trx.ui.theme.defaultDimensions
import com.norlelio.mall.trx.ui.theme.greyTonesWhite
import com.norlelio.mall.trx.ui.theme.shapes
import com.norlelio.mall.trx.ui.theme.typography
import com.skydoves.landscapist.ImageOptions
import com.skydoves.landscapist.glide.GlideImage

@Composable
fun ShopListScreen(
    args: ShopList.ShopListArgs,
    onClickBack: () -> Unit,
    onClickShop: (String) -> Unit
) {
    // The screen name comes from the enclosing JVM method of an anonymous object, here this
    // composable. The call sits in the composable body, so it runs on each recomposition.
    Analytics.trackScreenView(object {}.javaClass.enclosingMethod?.name)

    // viewModel returns the same instance for this owner across recompositions, so the factory and
    // its args only take effect when the view model is first created.
    val shopViewModel: ShopListViewModel = viewModel(factory = ShopListFactory(args))
    // Before similarShops emits, value is null and the list falls back to empty, so "No shop"
    // shows until data arrives.
    val shopLists = shopViewModel.similarShops.observeAsState().value?.toMutableList() ?: emptyList()

    // Keyed on Unit, this runs once when the screen enters composition. A null shopId is passed on
    // as an empty string.
    LaunchedEffect(Unit) {
        shopViewModel.filterShops(args.shopId ?: "")
    }

    Scaffold(containerColor = darkThemeBG) {
        Column(modifier = Modifier.statusBarsPadding()) {

            NavigationBar(
                screenTitle = "Discover More Shops",
                onClickBack = onClickBack
            )
            if (shopLists.isEmpty()) {
                Text("No shop")
            } else {
                LazyColumn {
                    itemsIndexed(shopLists) { _, it ->
                        ShopListCard(it, onClickShop)
                    }
                }
            }
        }
    }

}

@Composable
fun ShopListCard(shop: Location, onClickShop: (String) -> Unit) {
    val configuration = LocalConfiguration.current
    val screenWidth = configuration.screenWidthDp
    Row(modifier = Modifier.padding(vertical = defaultDimensions.extraSmall)) {
        // Padding is applied before background, so the tile colour is inset from the screen edges.
        // The whole tile is clickable and passes shop.id.
        Column(
            modifier = Modifier
                .padding(horizontal = defaultDimensions.medium)
                .background(
                    darkThemeTile,
                    shape = shapes.medium
                )
                .fillMaxWidth()
                .clickable { onClickShop(shop.id) }
        ) {
            Row(
                modifier = Modifier.padding(defaultDimensions.small),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The logo is 16% of the screen width in dp, so a 360dp screen gives 57.6dp.
                // aspectRatio(1f) keeps the logo square.
                val shopLogoSize = screenWidth * 0.16
                GlideImage(
                    imageModel = { shop.logoUrl },
                    modifier = Modifier
                        .width(shopLogoSize.dp)
                        .aspectRatio(1f)
                        .clip(shapes.medium)
                        .background(greyTonesWhite),
                    imageOptions = ImageOptions(contentScale = ContentScale.Fit, contentDescription = "Shop Logo"),
                )
                Spacer(modifier = Modifier.width(defaultDimensions.medium))
                // This column takes the logo's height, so SpaceBetween spreads its children within
                // that square's height.
                Column(
                    verticalArrangement = Arrangement.SpaceBetween,
                    modifier = Modifier
                        .height(shopLogoSize.dp)
                        .padding(vertical = defaultDimensions.small)
                ) {
                    // A null title shows "---", and longer titles are cut to two lines.
                    Text(
                        text = shop.title ?: "---",
                        style = typography.body1,
                        maxLines = 2
                    )
                }
            }
        }
    }
}
