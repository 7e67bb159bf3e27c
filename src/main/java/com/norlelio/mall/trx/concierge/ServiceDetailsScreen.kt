/*
 * Builds a scrollable detail page for a single service, with its icon, title, booking action,
 * rental, slot and collection-point rows, description and HTML notes. A ServiceDetailsViewModel is
 * made from the navigation args, and its service and isLoggedIn LiveData are observed as Compose
 * state. getServices is started once when the screen first composes. Most rows depend on the
 * sign-in state: when signed in, the rental row shows the price and Book This passes the service
 * id upward; otherwise the user is routed to sign-in. Tapping the collection point forwards its
 * code to the shared map instance.
 */
package com.norlelio.mall.trx.concierge

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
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
import com.melviren.trx.models.Service
import com.norlelio.mall.trx.amap.AMapViewInstance
import com.norlelio.mall.trx.analyics.Analytics
import com.norlelio.mall.trx.navigation.concierge.ServiceDetails
import com.norlelio.mall.trx.tools.formatNumber
import com.norlelio.mall.trx.ui.components.Fields
import com.norlelio.mall.trx.ui.components.HtmlText
import com.norlelio.mall.trx.ui.components.NavigationBar
import com.norlelio.mall.trx.ui.components.PrimaryButton2
import com.norlelio.mall.trx.ui.components.Text
import com.norlelio.mall.trx.ui.theme.body1Bold
import com.norlelio.mall.trx.ui.theme.body2
import com.norlelio.mall.trx.ui.theme.darkThemeBG
import com.norlelio.mall.trx.ui.theme.darkThemeTile
import com.norlelio.mall.trx.ui.theme.defaultDimensions
import com.norlelio.mall.trx.ui.theme.h2
import com.norlelio.mall.trx.ui.theme.shapes
import com.norlelio.mall.trx.ui.theme.typography
import com.skydoves.landscapist.ImageOptions
import com.skydoves.landscapist.glide.GlideImage

@Composable
fun ServiceDetailsScreen(
    args: ServiceDetails.ServiceDetailsArgs,
    onClickBack: () -> Unit,
    onClickBookThis: (Int) -> Unit,
    onClickSignInHere: () -> Unit,
    onClickViewBookingSlots: () -> Unit
) {
    // The anonymous object's enclosingMethod is this function, so its name is reported; the call
    // sits in the composable body, so it runs on each composition.
    Analytics.trackScreenView(object {}.javaClass.enclosingMethod?.name)

    // viewModel() returns the instance already stored for the current ViewModelStoreOwner, so the
    // factory, and the args it carries, are used only when the model is first created.
    val viewModel = viewModel<ServiceDetailsViewModel>(
        factory = ServiceDetailsFactory(args)
    )
    // With no initial value, both states are null until the LiveData emits; the checks below
    // therefore compare to true or false explicitly, and null counts as neither.
    val service: Service? by viewModel.service.observeAsState()
    val isSignedIn by viewModel.isLoggedIn.observeAsState()
    val scrollState = rememberScrollState()

    val screenWidth = LocalConfiguration.current.screenWidthDp

    // Only a price of exactly 0.0, or no service yet, gives the free label; a null price differs
    // from 0.0, falls to the else branch and is formatted as 0, giving "RM " + 0.formatNumber() +
    // " / hour".
    val priceText = service?.let {
        if (it.price == 0.0) "Complementary"
        else "RM ${(it.price ?: 0).formatNumber()} / hour"
    } ?: "Complementary"

    // A null sign-in state also shows the sign-in prompt, because only true shows the price.
    val rental = if (isSignedIn == true) {
        priceText
    } else "Sign in now"

    // Keyed on Unit, the effect runs once on entering composition and is not restarted on
    // recomposition; the completion callback is empty.
    LaunchedEffect(Unit) {
        viewModel.getServices { }
    }
    Scaffold(
        topBar = {
            NavigationBar(screenTitle = "Service Detail", onClickBack)
        },
        containerColor = darkThemeBG
    ) { paddings ->
        Column(
            Modifier
                .padding(top = defaultDimensions.large * 2)
                .verticalScroll(scrollState),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Column(
                Modifier.fillMaxWidth(),
                Arrangement.Top,
                Alignment.CenterHorizontally
            ) {
                androidx.compose.foundation.layout.Spacer(
                    modifier = Modifier.height(
                        defaultDimensions.medium
                    )
                )
                // Tile and icon scale with the screen width: on a 360dp screen the tile is a
                // 115.2dp square and the icon about 48dp, centred inside.
                Box(
                    modifier = Modifier
                        .width((screenWidth * 0.32).dp)
                        .aspectRatio(1f)
                        .clip(shapes.medium)
                        .background(darkThemeTile),
                    contentAlignment = Alignment.Center
                ) {
                    GlideImage(
                        imageModel = { service?.icon.toString() },
                        modifier = Modifier.size((screenWidth * 0.13333).dp),
                        requestOptions = {
                            RequestOptions()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .centerCrop()
                        },
                        imageOptions = ImageOptions(contentScale = ContentScale.Fit, contentDescription = "Service Image")
                    )
                }
                androidx.compose.foundation.layout.Spacer(
                    modifier = Modifier.height(
                        defaultDimensions.medium
                    )
                )
                Text(text = service?.title ?: "---", style = typography.h2)
                androidx.compose.foundation.layout.Spacer(
                    modifier = Modifier.height(
                        defaultDimensions.medium
                    )
                )

                PrimaryButton2("Book This", {
                    // When signed in but the service has not loaded, the tap does nothing; when
                    // the state is false or still null, it goes to sign-in.
                    if (isSignedIn == true) {
                        // book this
                        service?.let {
                            onClickBookThis(it.id)
                        }
                    } else onClickSignInHere()
                })
                androidx.compose.foundation.layout.Spacer(
                    modifier = Modifier.height(
                        defaultDimensions.medium + defaultDimensions.small
                    )
                )

                // The third argument is true only when isSignedIn is false, so with a null state
                // it is false; the click handler always leads to sign-in.
                Fields("Rental",
                    rental,
                    isSignedIn == false,
                    onFieldClick = {
                        onClickSignInHere()
                    }
                )
                // Shown only when the state is known to be false, not while it is still null.
                if (isSignedIn == false) Fields("View booking slots",
                    isClickable = true,
                    onFieldClick = onClickViewBookingSlots
                )

                // This row always passes true, unlike the rental row.
                Fields("Collection point",
                    service?.collectionPointTitle ?: "---",
                    true,
                    onFieldClick = {
                        service?.collectionPointCode?.let {
                            // Nothing happens when the service, its code, or the map instance
                            // returned by getInstance is null.
                            AMapViewInstance.getInstance()?.showAndSelectServicesByCode(it)
                        }
                    }
                )
            }

            // Unlike the centred header column above, this block is start-aligned and inset on
            // both sides.
            Column(Modifier.padding(horizontal = defaultDimensions.medium)) {
                androidx.compose.foundation.layout.Spacer(
                    modifier = Modifier.height(
                        defaultDimensions.large
                    )
                )
                Text(text = "Item Description", style = typography.body1Bold)
                androidx.compose.foundation.layout.Spacer(
                    modifier = Modifier.height(
                        defaultDimensions.small
                    )
                )
                // Int.MAX_VALUE lets the description wrap to any length without being cut off.
                Text(
                    text = service?.description ?: "---",
                    style = typography.body2, maxLines = Int.MAX_VALUE
                )

                androidx.compose.foundation.layout.Spacer(
                    modifier = Modifier.height(
                        defaultDimensions.large + defaultDimensions.small
                    )
                )

                Text(text = "Important to know", style = typography.body1Bold)
                androidx.compose.foundation.layout.Spacer(
                    modifier = Modifier.height(
                        defaultDimensions.small
                    )
                )

                // A null value and an empty string both show the "---" placeholder; otherwise the
                // text is passed to HtmlText as HTML, with no horizontal padding.
                HtmlText(
                    html = service?.importantToKnow?.ifEmpty { "---" } ?: "---",
                    paddingVertical = defaultDimensions.small,
                    paddingHorizontal = 0.dp
                )
                androidx.compose.foundation.layout.Spacer(
                    modifier = Modifier.height(
                        defaultDimensions.large + defaultDimensions.small
                    )
                )
            }
        }
    }
}
