/*
 * Shows the concierge services from ServiceListViewModel as a list of tappable cards below a
 * navigation bar. ServiceListScreen observes the view model's services LiveData and turns the
 * map's values into a list. It then shows either a placeholder text or a LazyColumn of
 * OurServiceListCard rows. Each card passes the tapped service's id back through onClickService,
 * so the caller handles navigation. Card sizes are worked out from the screen width, so the image
 * tile and text column keep the same height.
 */
package com.norlelio.mall.trx.concierge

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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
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
import com.melviren.trx.models.Service
import com.norlelio.mall.trx.analyics.Analytics
import com.norlelio.mall.trx.ui.components.NavigationBar
import com.norlelio.mall.trx.ui.components.Text
import com.norlelio.mall.trx.ui.theme.body1
import com.norlelio.mall.trx.ui.theme.body2
import com.norlelio.mall.trx.ui.theme.darkThemeBG
import com.norlelio.mall.trx.ui.theme.defaultDimensions
import com.norlelio.mall.trx.ui.theme.gold
import com.norlelio.mall.trx.ui.theme.shapes
import com.norlelio.mall.trx.ui.theme.typography
import com.skydoves.landscapist.ImageOptions
import com.skydoves.landscapist.glide.GlideImage

@Composable
fun ServiceListScreen(
    onClickBack: () -> Unit,
    onClickService: (Int) -> Unit
) {
    // The screen name comes from the method that encloses an anonymous object, so it follows this
    // function's name rather than a fixed string.
    val screenName = object {}.javaClass.enclosingMethod?.name
    Analytics.trackScreenView(screenName)

    val viewModel = viewModel<ServiceListViewModel>()
    // Before the LiveData has a value, or when it holds null, this falls back to an empty list,
    // which shows the placeholder. Rows follow the map's own order of values.
    val services = viewModel.services.observeAsState().value?.values?.toMutableList() ?: emptyList()

    Scaffold(
        containerColor = darkThemeBG,
    ) {

        Column(
            modifier = Modifier.statusBarsPadding()
        ) {
            NavigationBar(
                screenTitle = "Our Services",
                onClickBack = onClickBack
            )

            // An empty map and a missing value both reach this branch.
            if (services.isEmpty()) {
                Text("No service")
            } else {
                Spacer(modifier = Modifier.height(defaultDimensions.small))

                LazyColumn {
                    // The index is unused and no key is given, so items are identified by their
                    // position in the list.
                    itemsIndexed(services) { _, service ->
                        OurServiceListCard(service, onClickService)
                    }
                }
            }
        }
    }
}

@Composable
fun OurServiceListCard(service: Service, onClickService: (Int) -> Unit) {
    val configuration = LocalConfiguration.current
    val screenWidth = configuration.screenWidthDp
    // The image tile takes 35.8% of the screen width. For example, a 360dp screen gives 128.88dp
    // wide, and with the 1.34 aspect ratio about 96.2dp tall.
    val cardImageWidth = screenWidth * 0.358
    val small = defaultDimensions.small

    Row(
        modifier = Modifier
            .clickable {
                // Only the id leaves the card; the caller must look up the service itself.
                onClickService(service.id)
            }
            .padding(horizontal = defaultDimensions.medium, vertical = small),
        verticalAlignment = Alignment.Top
    ) {
        Column {
            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                Box(
                    modifier = Modifier
                        .width(cardImageWidth.dp)
                        .aspectRatio(1.34f)
                        .clip(shapes.medium)
                        .background(gold),
                    contentAlignment = Alignment.Center
                ) {
                    // The icon is 13.333% of the screen width, about 48dp on a 360dp screen. It is
                    // scaled to fit inside the gold tile. The icon is turned into a string before
                    // loading, and both source and decoded images are disk-cached.
                    GlideImage(
                        imageModel = { service.icon.toString() },
                        modifier = Modifier.size((screenWidth * 0.13333).dp),
                        requestOptions = {
                            RequestOptions()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .centerCrop()
                        },
                        imageOptions = ImageOptions(contentScale = ContentScale.Fit, contentDescription = "Service Image")
                    )
                }
                Spacer(modifier = Modifier.width(small))
                // Dividing by the same 1.34 ratio makes this column exactly as tall as the image
                // tile. SpaceBetween then pins the title to the top and the collection point to
                // the bottom.
                Column(
                    modifier = Modifier
                        .height((cardImageWidth / 1.34).dp)
                        .padding(vertical = small),
                    verticalArrangement = Arrangement.SpaceBetween,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = service.title,
                        style = typography.body1,
                        maxLines = 2,
                        modifier = Modifier.fillMaxWidth()
                    )
                    // A null collection point shows as empty text, so the layout is unchanged.
                    Text(
                        text = service.collectionPointTitle ?: "",
                        style = typography.body2,
                        modifier = Modifier.fillMaxWidth()
                    )

                }
            }
        }
    }
}
