/*
 * Builds the Compose "Find My Car" screen, which shows a sign-in card, the user's cars with their
 * parking spot, or a card for adding a car. FindMyCarScreen reads four LiveData values from
 * FindMyCarViewModel as Compose state and recomposes whenever any of them emits. On first display
 * and on pull-to-refresh it runs the same two-step chain: first reload the vehicles, then look up
 * where each car is parked. Each CarInfo is drawn either as a "Checking..." placeholder or as a
 * location card. On a location card, Navigate hands the zone, pillar, image URL and geoId to the
 * shared map instance. Both image URLs are built as ServerConfig.cmsBase plus the parking
 * get-image path, with carInfo.image as the url query value.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.compose.runtime.livedata.observeAsState
import com.bumptech.glide.request.RequestOptions
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import com.melviren.trx.models.CarInfo
import com.norlelio.mall.trx.amap.AMapViewInstance
import com.norlelio.mall.trx.analyics.Analytics
import com.norlelio.mall.trx.concierge.FindMyCarViewModel
import com.norlelio.mall.trx.services.ServerConfig
import com.norlelio.mall.trx.tools.showSimpleToast
import com.norlelio.mall.trx.ui.components.NavigationBar
import com.norlelio.mall.trx.ui.components.PrimaryButton2
import com.norlelio.mall.trx.ui.components.Text
import com.norlelio.mall.trx.ui.theme.Shapes
import com.norlelio.mall.trx.ui.theme.body1Bold
import com.norlelio.mall.trx.ui.theme.body2
import com.norlelio.mall.trx.ui.theme.darkThemeBG
import com.norlelio.mall.trx.ui.theme.darkThemeTile
import com.norlelio.mall.trx.ui.theme.defaultDimensions
import com.norlelio.mall.trx.ui.theme.greyTonesDarkGrey
import com.norlelio.mall.trx.ui.theme.h3
import com.norlelio.mall.trx.ui.theme.typography
import com.skydoves.landscapist.ImageOptions
import com.skydoves.landscapist.glide.GlideImage

/**
 * Chooses which cards to show from the model's state; the four lambdas are the only exits to other
 * screens (add car, manage list, sign in, back).
 */
@Composable
fun FindMyCarScreen(
    onClickAddCar: () -> Unit,
    onClickManageCars: () -> Unit,
    onClickSignIn: () -> Unit,
    onClickBack: () -> Unit
) {
    // The anonymous object's class is enclosed by the function running this line, so the reported
    // name is this function's; enclosingMethod is nullable, so a null name is passed through
    // unchanged. The call sits in the composable body rather than in an effect, so it runs on
    // every recomposition.
    Analytics.trackScreenView(object {}.javaClass.enclosingMethod?.name)
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so the state
    // below outlives recompositions.
    val model = viewModel<FindMyCarViewModel>()

    // observeAsState without an initial value yields null until the LiveData first emits.
    val isLoggedIn by model.isLoggedIn.observeAsState()
    val vehicleNumbers by model.vehicleNumbers.observeAsState()
    // Only the map's values (the plate entries) are kept and the keys are dropped; a null map
    // becomes an empty list. For example, a map with two entries gives a two-item list and the
    // "Your vehicle" section.
    val vehicleList = vehicleNumbers?.values?.toMutableList() ?: mutableListOf()
    val carInfos by model.carInfos.observeAsState()
    val isChecking by model.isChecking.observeAsState()

    val scrollState = rememberScrollState()

    // Reloads the registered vehicles, then looks up where each car is parked
    fun findMyCars() {
        // findMyCars runs only from getVehicles' completion callback, so the location lookup works
        // on the freshly loaded vehicles; its own completion callback does nothing.
        model.getVehicles {
            model.findMyCars { }
        }
    }

    // The Unit key never changes, so this runs once each time the screen enters composition, not
    // on recomposition.
    LaunchedEffect(Unit) {
        Analytics.logFindMyCarViewed()
        findMyCars()
    }

    Scaffold(
            topBar = {
                NavigationBar(
                        screenTitle = "Find My Car",
                        onClickBack = onClickBack,
                )
            },
            containerColor = darkThemeBG,
    ) { innerPadding ->

        val swipeRefreshState = rememberSwipeRefreshState(false)
        // Pulling down reruns the same reload-then-lookup chain as the first load.
        SwipeRefresh(
                state = swipeRefreshState,
                onRefresh = { findMyCars() }
        ) {

            // Modifiers apply from outside in: scaffold insets first, then the medium margin, and
            // the scrollable area lies inside both.
            Column(
                modifier = Modifier
                        .padding(innerPadding)
                        .fillMaxHeight()
                        .padding(defaultDimensions.medium)
                        .verticalScroll(scrollState),
            ) {

                // A null login state counts as signed out, so the profile card also shows before
                // the first value arrives.
                if ((isLoggedIn == false) || (isLoggedIn == null)) {
                    CreateYourParkingProfile(onClickSignIn = onClickSignIn)
                    Spacer(Modifier.height(defaultDimensions.large))
                }

                // The branch depends on vehicleList, not carInfos. If vehicles exist but carInfos
                // is still null, the header and the manage link show with no car cards between
                // them.
                if (vehicleList.isNotEmpty()) {
                    Text(text = "Your vehicle", style = typography.h3)
                    Spacer(Modifier.height(defaultDimensions.small))
                    Text(
                            text = "Swipe left to remove",
                            style = typography.body2
                    )
                    Spacer(Modifier.height(defaultDimensions.medium))

                    // A placeholder is shown only when isChecking is exactly true and checked is
                    // exactly false. If either is null, or isChecking is false, the full card is
                    // drawn. For example, isChecking=true with checked=false gives "Checking...",
                    // while isChecking=false always gives CarLocation.
                    carInfos?.forEach { carInfo ->

                        if ((isChecking == true) && (carInfo.checked == false)) {
                            CarLocationChecking(carInfo.id)
                            Spacer(modifier = Modifier.height(defaultDimensions.small))
                        } else {
                            CarLocation(carInfo)
                            Spacer(modifier = Modifier.height(defaultDimensions.small))
                        }
                    }

                    // The clickable modifier sits on the full-width row, so a tap anywhere across
                    // the row, not just on the text, opens the manage list.
                    Row(
                            modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(vertical = 16.dp)
                                    .clickable { onClickManageCars() },
                            horizontalArrangement = Arrangement.Center
                    ) {
                        Text(
                                text = "Manage car list",
                                style = typography.body1Bold
                        )
                    }
                } else {
                    // This branch also covers a signed-out user with no loaded vehicles, so that
                    // user sees both the sign-in card and the add card.
                    RegisterACarPlateNumber(onClickAddCar= onClickAddCar)
                }



                // The trailing spacer keeps the last card clear of the bottom edge when the list
                // is scrolled to its end.
                Spacer(modifier = Modifier.height(defaultDimensions.flexibleScrollableContentPadding))
            }
        }
    }
}

/**
 * Text and button share the row in a 6:4 weight ratio. carInfo.found decides both the status text
 * and whether Navigate is enabled; the photo shows only when an image value exists.
 */
@Composable
fun CarLocation(carInfo: CarInfo) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(darkThemeTile, shape = Shapes.medium),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            modifier = Modifier
                .padding(defaultDimensions.medium),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {

            Row(
                modifier = Modifier
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                Box(
                    modifier = Modifier
                        .weight(6f),
                    contentAlignment = Alignment.TopStart,
                ) {
                    Column(
                        modifier = Modifier
                            .padding(end = defaultDimensions.small),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        Text(
                            text = carInfo.id,
                            style = typography.h3
                        )
                        Spacer(Modifier.height(defaultDimensions.small))
                        // found is compared with true, so both null and false show "Not found"
                        // instead of the pillar.
                        Text(
                            text = if (carInfo.found == true)  carInfo.pillar else "Not found",
                            style = typography.body1Bold,
                            color = greyTonesDarkGrey,
                        )
                    }
                }
                Box(
                    modifier = Modifier
                        .weight(4f),
                    contentAlignment = Alignment.TopEnd,
                ) {
                    // The button is disabled unless found is true. When enabled, a missing geoId
                    // shows a toast instead of navigating. If getInstance() returns null, the safe
                    // call makes the tap do nothing.
                    PrimaryButton2(
                            label = "Navigate",
                            onClick = {
                                if (carInfo.geoId == null) {
                                    showSimpleToast("No map location found")
                                } else {
                                    AMapViewInstance.getInstance()?.showParkingPillar(
                                            carInfo.zone,
                                            carInfo.pillar,
                                            ServerConfig.cmsBase + "api/v1/parking/get-image/?url=" + carInfo.image,
                                            carInfo.geoId!!
                                    )
                                }
                            },
                            isEnabled = carInfo.found == true,
                    )
                }
            }


            // An empty image value skips both the spacer and the network load. aspectRatio(1.33f)
            // sets height to width divided by 1.33, so a 300dp-wide image box is about 226dp tall.
            if (carInfo.image.isNotEmpty()) {
                Spacer(Modifier.height(defaultDimensions.medium))
                GlideImage(
                        imageModel = { ServerConfig.cmsBase + "api/v1/parking/get-image/?url=" + carInfo.image }, // loading a network image or resource using GlideImage
                        modifier = Modifier
                                .fillMaxWidth()
                                .aspectRatio(1.33f),
                        requestOptions = { RequestOptions() },
                        imageOptions = ImageOptions(contentScale = ContentScale.Fit, contentDescription = ""),
                )
            }
        }
    }
}

/**
 * Uses the same box, padding and 6:4 row as CarLocation, so a card keeps its layout when it
 * switches between checking and found. The Navigate button is always disabled here, so its
 * empty-argument onClick is not reached through the button.
 */
@Composable
fun CarLocationChecking(carNumber: String) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(darkThemeTile, shape = Shapes.medium),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            modifier = Modifier
                .padding(defaultDimensions.medium),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {

            Row(
                modifier = Modifier
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                Box(
                    modifier = Modifier
                        .weight(6f),
                    contentAlignment = Alignment.TopStart,
                ) {
                    Column(
                        modifier = Modifier
                            .padding(end = defaultDimensions.small),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        Text(
                            text = carNumber,
                            style = typography.h3
                        )
                        Spacer(Modifier.height(defaultDimensions.small))
                        Text(
                            text = "Checking...",
                            style = typography.body1Bold,
                            color = greyTonesDarkGrey,
                        )
                    }
                }
                Box(
                    modifier = Modifier
                        .weight(4f),
                    contentAlignment = Alignment.TopEnd,
                ) {
                    PrimaryButton2(
                        label = "Navigate",
                        onClick = {
                            AMapViewInstance.getInstance()?.showParkingPillar(
                                "",
                                "",
                                "",
                                ""
                            )
                        },
                        isEnabled = false
                    )
                }
            }
        }
    }
}

/**
 * Shown when the vehicle list is empty; the Add button passes its tap straight to onClickAddCar.
 */
@Composable
fun RegisterACarPlateNumber(onClickAddCar: () -> Unit) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(darkThemeTile, shape = Shapes.medium),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            modifier = Modifier
                .padding(defaultDimensions.medium),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {

            Row(
                modifier = Modifier
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(
                        text = "Add a car",
                        style = typography.h3
                    )
                    Spacer(Modifier.height(defaultDimensions.small))
                    Text(
                        text = "Register a car plate number",
                        style = typography.body1Bold,
                        color = greyTonesDarkGrey,
                    )
                }
                PrimaryButton2(
                    label = "Add",
                    onClick = onClickAddCar
                )
            }
        }
    }
}


/**
 * Card shown to a signed-out user; the Sign in button calls onClickSignIn.
 */
@Composable
fun CreateYourParkingProfile(onClickSignIn: () -> Unit) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(darkThemeTile, shape = Shapes.medium),
        contentAlignment = Alignment.Center,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(defaultDimensions.medium),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            // weight(1f) gives the text column whatever width the Sign in button leaves, so long
            // text wraps instead of pushing the button off the row.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = "Create your parking profile",
                    style = typography.h3
                )
                Spacer(Modifier.height(defaultDimensions.small))
                Text(
                    text = "Sign in to register your car plate numbers",
                    style = typography.body1Bold,
                    color = greyTonesDarkGrey,
                )
            }
            PrimaryButton2(
                label = "Sign in",
                onClick = onClickSignIn
            )
        }
    }
}

/**
 * Renders the full screen with no-op callbacks, so its buttons navigate nowhere. It still obtains
 * the real view model through viewModel() and still logs analytics.
 */
@Composable
fun FindMyCarPreview() {
    FindMyCarScreen({}, {}, {}, {})
}
