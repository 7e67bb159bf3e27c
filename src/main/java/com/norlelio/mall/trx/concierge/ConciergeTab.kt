/*
 * Builds the mall app's concierge tab in Jetpack Compose. It is a pull-to-refresh screen that
 * observes a view model's login, refresh, service and membership LiveData and passes them, with
 * the caller's click callbacks, to the tab content. The service list is fetched on entry, again
 * whenever membership changes, and again on each pull to refresh. The other composables each draw
 * one block: a services row of up to two service cards plus an "All Services" card, a row of three
 * parking cards, and a concierge block with a map locate action and a phone dialer shortcut. Card
 * sizes are fractions of the current screen width in dp, so the rows scale with the device.
 */
package com.norlelio.mall.trx.concierge

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Devices
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.bumptech.glide.request.RequestOptions
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import com.melviren.trx.models.MemberTierEnum
import com.melviren.trx.models.Service
import com.norlelio.mall.trx.R
import com.norlelio.mall.trx.amap.AMapViewInstance
import com.norlelio.mall.trx.analyics.Analytics
import com.norlelio.mall.trx.services.DataRepository
import com.norlelio.mall.trx.tools.showSimpleToast
import com.norlelio.mall.trx.ui.components.Fields
import com.norlelio.mall.trx.ui.components.Text
import com.norlelio.mall.trx.ui.theme.DarkThemeBG
import com.norlelio.mall.trx.ui.theme.DarkThemeTile
import com.norlelio.mall.trx.ui.theme.DefaultDimensions
import com.norlelio.mall.trx.ui.theme.Gold
import com.norlelio.mall.trx.ui.theme.GreyTonesWhite
import com.norlelio.mall.trx.ui.theme.body1
import com.norlelio.mall.trx.ui.theme.body1Bold
import com.norlelio.mall.trx.ui.theme.button3
import com.norlelio.mall.trx.ui.theme.shapes
import com.norlelio.mall.trx.ui.theme.typography
import com.skydoves.landscapist.ImageOptions
import com.skydoves.landscapist.glide.GlideImage

/**
 * Every click is handed back to the caller through these callbacks, and the composable does no
 * navigation of its own.
 */
@Composable
fun ConciergeTab(
    onClickService: (serviceId: Int) -> Unit,
    onClickMyBookings: () -> Unit,
    onClickCarForValet: () -> Unit,
    onClickFindMyCar: () -> Unit,
    onClickSignInHere: () -> Unit,
    onClickAIConcierge: () -> Unit,
    onClickParkingInfo: () -> Unit,
    onClickCarParkAvailability: () -> Unit,
    onClickComingSoon: (String) -> Unit,
    onClickAllServices: () -> Unit,
) {
    // Screen name is taken from the enclosing composable's method name
    Analytics.trackScreenView(object {}.javaClass.enclosingMethod?.name)
    // viewModel() is scoped to the nearest ViewModelStoreOwner, so the same instance survives
    // recompositions and configuration changes.
    val viewModel: ConciergeTabViewModel = viewModel()
    // isLoggedIn stays a State object rather than being unwrapped with by, so the content reads
    // its value itself.
    val isLoggedIn = viewModel.isLoggedIn.observeAsState()
    val isRefreshing by viewModel.isRefreshing.observeAsState()
    val services by viewModel.services.observeAsState()
    // Only the values of services are kept, in their iteration order, and a null result before the
    // first load becomes an empty list.
    val serviceLists = services?.values?.toMutableList() ?: emptyList()
    val membership by viewModel.membership.observeAsState()
    val scrollState = rememberScrollState()

    // The result callback is left empty, so refreshed data reaches the screen only through the
    // observed LiveData.
    fun getServices(viewModel: ConciergeTabViewModel) {
        viewModel.getServices { }
    }

    Scaffold(
        containerColor = DarkThemeBG
    ) {
        // Keyed on membership, this runs on first composition and runs again each time the
        // observed membership changes, cancelling any earlier run of the effect.
        LaunchedEffect(membership) {
            getServices(viewModel)
        }
        // The spinner follows isRefreshing, with null treated as not refreshing, and a pull
        // triggers the same fetch as the effect above.
        SwipeRefresh(
            state = rememberSwipeRefreshState(isRefreshing ?: false),
            onRefresh = {
                getServices(viewModel)
            },
        ) {
            // ConciergeTabContent returns a composable lambda, which the trailing () invokes at
            // once inside the SwipeRefresh content.
            ConciergeTabContent(
                scrollState, isLoggedIn, onClickAIConcierge, onClickSignInHere, onClickMyBookings, serviceLists, onClickService,
                onClickAllServices, onClickCarForValet, onClickFindMyCar, onClickCarParkAvailability, onClickParkingInfo
            )()
        }
    }
}

@Composable
fun OurServices(services: List<Service>, onClickService: (Int) -> Unit, onClickAllServices : () -> Unit) {
    Column {
        Row(
            modifier = Modifier
                .padding(horizontal = DefaultDimensions.medium)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            Text("All Services & Facilities", typography.body1Bold)
        }
        Spacer(Modifier.height(DefaultDimensions.small))
        Row(
            modifier = Modifier
                .padding(horizontal = DefaultDimensions.medium),
            horizontalArrangement = Arrangement.spacedBy(DefaultDimensions.small),
            verticalAlignment = Alignment.Top,
        ) {
            // Only the first two services are shown, followed by the All Services card, so the row
            // holds at most three cards, and an empty list leaves just the All Services card.
            services.take(2).forEach {
                ServiceCard(it, onClickService)
            }
            AllServiceCard(onClick = onClickAllServices)
        }
    }
}

/**
 * Sizes are fractions of screenWidthDp. On a 360dp-wide screen the card is 100.8dp wide and its
 * label area is about 56.6dp tall (360 × 0.1573). A click reports service.id, not the whole
 * Service.
 */
@Composable
fun ServiceCard(service: Service, onClickService: (Int) -> Unit) {
    val conf = LocalConfiguration.current
    val screenWidth = conf.screenWidthDp
    Column(
        modifier = Modifier
            .clip(shapes.medium)
            .background(DarkThemeTile)
            .width((screenWidth * 0.28).dp)
            .clickable { onClickService(service.id) },
    ) {
        Box(
            modifier = Modifier
                .background(Gold)
                .width((screenWidth * 0.358).dp)
                .aspectRatio(1f),
            contentAlignment = Alignment.Center
        ) {
            // Loads service.icon through Glide with default request options and fits it into a
            // 48dp square on the gold tile.
            GlideImage(
                imageModel = { service.icon },
                modifier = Modifier.size(48.dp),
                requestOptions = { RequestOptions() },
                imageOptions = ImageOptions(contentScale = ContentScale.Fit, contentDescription = ""),
            )
        }
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .height((screenWidth * 0.1573).dp)
        ) {
            Column(
                modifier = Modifier
                    .padding(DefaultDimensions.small)
                    .fillMaxHeight(),
                verticalArrangement = Arrangement.SpaceBetween
            ) {
                Text(service.title, typography.body1, color = GreyTonesWhite)
            }
        }
    }
}

/**
 * Uses the same frame and width fractions as ServiceCard, so it lines up with the service cards
 * beside it. It shows a local drawable and a fixed label instead of a loaded image.
 */
@Composable
fun AllServiceCard(onClick: () -> Unit) {
    val conf = LocalConfiguration.current
    val screenWidth = conf.screenWidthDp
    Column(
        modifier = Modifier
            .clip(shapes.medium)
            .background(DarkThemeTile)
            .width((screenWidth * 0.28).dp)
            .clickable { onClick() },
    ) {
        Box(
            modifier = Modifier
                .background(Gold)
                .width((screenWidth * 0.358).dp)
                .aspectRatio(1f),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                modifier = Modifier.size(48.dp),
                painter = painterResource(id = R.drawable.ic_concierge),
                contentDescription = "Concirege",
                tint = GreyTonesWhite
            )
        }
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .height((screenWidth * 0.1573).dp)
        ) {
            Column(
                modifier = Modifier
                    .padding(DefaultDimensions.small)
                    .fillMaxHeight(),
                verticalArrangement = Arrangement.SpaceBetween
            ) {
                Text("All Services", typography.body1, color = GreyTonesWhite)
            }
        }
    }
}

@Composable
fun Parking(
    onClickCarForValet: () -> Unit,
    onClickFindMyCar: () -> Unit,
    onClickCarParkAvailability: () -> Unit,
    onClickParkingInfo : () -> Unit
) {
    Column {
        Row(
            modifier = Modifier
                .padding(horizontal = DefaultDimensions.medium)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            Text("Parking", typography.body1Bold)
            // Only this icon and label are clickable, not the whole header row.
            Row(
                modifier = Modifier
                    .clickable { onClickParkingInfo() },
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    painter = painterResource(id = R.drawable.ic_info),
                    contentDescription = "Info",
                    tint = GreyTonesWhite
                )
                Spacer(Modifier.width(DefaultDimensions.extraSmall))
                Text("Parking info", typography.button3)
            }
        }
        Spacer(Modifier.height(DefaultDimensions.small))
        Row(
            modifier = Modifier
                .padding(horizontal = DefaultDimensions.medium),
            horizontalArrangement = Arrangement.spacedBy(DefaultDimensions.small),
            verticalAlignment = Alignment.Top,
        ) {
            // The card order fixes which callback each position triggers: valet, find my car, then
            // availability.
            ParkingCard(R.drawable.ic_valet, "Valet", onClickCarForValet)
            ParkingCard(R.drawable.ic_find_my_car, "Find my car", onClickFindMyCar)
            ParkingCard(
                R.drawable.ic_parking,
                "Availability",
                onClickCarParkAvailability
            )
        }
    }
}

/**
 * icon is a drawable resource id passed to painterResource. The card is a square of 0.28 × screen
 * width with the icon at half that, so on a 360dp screen they are 100.8dp and 50.4dp.
 */
@Composable
fun ParkingCard(icon: Int, title: String, onClickParking: () -> Unit) {
    val conf = LocalConfiguration.current
    val screenWidth = conf.screenWidthDp
    Column(
        modifier = Modifier
            .clip(shapes.medium)
            .background(DarkThemeTile)
            .size((screenWidth * 0.28).dp)
            .clickable { onClickParking() },
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(
            modifier = Modifier.size((screenWidth * 0.14).dp),
            painter = painterResource(icon),
            contentDescription = "",
            tint = GreyTonesWhite
        )
        Spacer(Modifier.height(DefaultDimensions.small))
        Text(title, typography.body1, color = GreyTonesWhite)
    }
}

@Composable
fun ConciergeContact() {
    val context = LocalContext.current
    // Reads the repository's current LiveData value directly instead of observing it, and a null
    // membership gives a null tier.
    val membership_enum =
        DataRepository.membership.value?.getMembershipEnum()
    // True only for the INSIDER and INSPIRER tiers, while any other tier or a null tier gives
    // false.
    val allowToAccess = listOf(MemberTierEnum.INSIDER, MemberTierEnum.INSPIRER).contains(membership_enum)
    Column {
        Row(
            modifier = Modifier
                .padding(horizontal = DefaultDimensions.medium)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            Text("Concierge", typography.body1Bold)
        }
        Spacer(Modifier.height(DefaultDimensions.small))

        // Tapping asks the shared map instance to show and select the services with code
        // "concierge", and if getInstance returns null the tap does nothing.
        Fields(
            "Central Exchange", "Ground Floor", true,
            onFieldClick = {
                AMapViewInstance.getInstance()
                    ?.showAndSelectServicesByCode("concierge")
            }
        )

        // ACTION_DIAL only opens the dialer with the number filled in and places no call, so no
        // call permission is requested here.
        Fields(
            "Call us", "+603-5550 0100", true,
            onFieldClick = {
                val uri = Uri.parse("tel:+60355500100")
                val intent = Intent(Intent.ACTION_DIAL, uri)
                try {
                    context.startActivity(intent)
                } catch (e: SecurityException) {
                    // SecurityException is caught alongside ActivityNotFoundException, so a
                    // rejected launch shows a toast instead of crashing the tab.
                    showSimpleToast("An error occurred, failed to call this number.")
                } catch (e: ActivityNotFoundException) {
                    // With no dialer installed, the same toast is shown.
                    showSimpleToast("An error occurred, failed to call this number.")
                }
            }
        )
    }
}

/**
 * The second preview renders the same tab on the NEXUS_7 device profile to check the width-based
 * card sizes on a larger screen.
 */
@Preview("ConciergeTab (Pixel)")
@Preview("ConciergeTab (Nest Hub Max)", device = Devices.NEXUS_7)
@Composable
private fun PreviewConciergeTab() {
    // All ten callbacks are no-ops, so taps in the preview do nothing.
    ConciergeTab({}, {}, {}, {}, {}, {}, {}, {}, {}, {})
}
