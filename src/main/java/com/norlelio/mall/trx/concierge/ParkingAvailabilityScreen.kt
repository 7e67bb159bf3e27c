/*
 * Shows a parking availability screen: the top-level composable reads three LiveData values from
 * ParkingAvailabilityViewModel, turns the two zone maps into lists, and passes them to a
 * two-column grid of regular zones and a stack of special-parking cards. A one-time effect logs
 * the view and starts the first load. Pull-to-refresh calls the view model's refresh, and its
 * isRefreshing value drives the spinner. Grid tiles and special cards both use Availability to
 * draw one zone's count and title.
 */
package com.norlelio.mall.trx.concierge

import androidx.annotation.DrawableRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import com.melviren.trx.models.GetAvailabilitySpecialZone
import com.melviren.trx.models.GetAvailabilityZone
import com.melviren.trx.models.ParkingZoneType
import com.norlelio.mall.trx.R
import com.norlelio.mall.trx.analyics.Analytics
import com.norlelio.mall.trx.ui.components.HorizontalDivider
import com.norlelio.mall.trx.ui.components.NavigationBar
import com.norlelio.mall.trx.ui.components.NonLazyGrid
import com.norlelio.mall.trx.ui.components.Text
import com.norlelio.mall.trx.ui.theme.blushPink
import com.norlelio.mall.trx.ui.theme.body1Bold
import com.norlelio.mall.trx.ui.theme.darkThemeBG
import com.norlelio.mall.trx.ui.theme.darkThemeTile
import com.norlelio.mall.trx.ui.theme.defaultDimensions
import com.norlelio.mall.trx.ui.theme.dustyTeal
import com.norlelio.mall.trx.ui.theme.gold
import com.norlelio.mall.trx.ui.theme.greyTonesDarkGrey
import com.norlelio.mall.trx.ui.theme.greyTonesWhite
import com.norlelio.mall.trx.ui.theme.h3
import com.norlelio.mall.trx.ui.theme.shapes
import com.norlelio.mall.trx.ui.theme.tag
import com.norlelio.mall.trx.ui.theme.typography

@Composable
fun ParkingAvailabilityScreen(onClickBack: () -> Unit) {
    // The name comes from the JVM method that encloses an anonymous object, which is this
    // composable's method. The call sits in the composable body rather than in an effect, so it
    // runs on every recomposition.
    Analytics.trackScreenView(object {}.javaClass.enclosingMethod?.name)
    val viewModel: ParkingAvailabilityViewModel = viewModel()
    val isRefreshing by viewModel.isRefreshing.observeAsState()
    val zonesAvailability by viewModel.zonesAvailability.observeAsState()
    val specialZonesAvailability by viewModel.specialZonesAvailability.observeAsState()
    // Takes the map's values in the map's iteration order. observeAsState has no initial value
    // here, so before the first emission the map is null and both sections render from an empty
    // list.
    val zonesAvailabilityList = zonesAvailability?.values?.toList() ?: emptyList()
    val specialZonesAvailabilityList = specialZonesAvailability?.values?.toList() ?: emptyList()
    val scrollState = rememberScrollState()

    // Keyed on Unit, so the analytics log and the initial fetch run once when the screen enters
    // composition and are not repeated on recomposition. The completion callback passed to the
    // fetch does nothing.
    LaunchedEffect(Unit) {
        Analytics.logParkingAvailabilityViewed()
        viewModel.getParkingAvailability {}
    }
    Scaffold(
        topBar = { NavigationBar("Parking Availability", onClickBack) },
        containerColor = darkThemeBG
    ) { innerPadding ->
        SwipeRefresh(
            state = rememberSwipeRefreshState(isRefreshing = isRefreshing ?: false),
            onRefresh = { viewModel.parkingAvailabilityRefresh() }
        ) {
            // The whole content scrolls as one column. NormalParking and SpecialParking are
            // stacked inside it, so regular zones always appear above special ones.
            Column(
                modifier = Modifier
                    .padding(innerPadding)
                    .verticalScroll(scrollState)
            ) {
                NormalParking(zonesAvailabilityList)
                SpecialParking(specialZonesAvailabilityList)
            }
        }
    }
}

@Composable
fun NormalParking(zonesAvailability: List<GetAvailabilityZone>) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = defaultDimensions.medium),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Spacer(modifier = Modifier.height(defaultDimensions.medium))
        // The grid asks for each index from 0 until the list size and renders one tile per zone.
        // Each tile fills its cell and has a rounded tile background.
        NonLazyGrid(
            columns = 2,
            itemCount = zonesAvailability.size,
            modifier = Modifier.fillMaxWidth(),
            horizontalSpace = defaultDimensions.medium,
            verticalSpace = defaultDimensions.medium,
        ) { index ->
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(darkThemeTile, shapes.medium)
                    .padding(vertical = defaultDimensions.small),
                contentAlignment = Alignment.Center,
            ) {
                Availability(zonesAvailability[index])
            }
        }
        Spacer(modifier = Modifier.height(defaultDimensions.medium))
    }
}

@Composable
fun SpecialParking(specialZonesAvailability: List<GetAvailabilitySpecialZone>) {
    // find returns the first entry with a matching code, so any later duplicates of that type are
    // ignored. A type missing from the list gives null, and its card is skipped.
    val disabled = specialZonesAvailability.find { it.code == ParkingZoneType.DISABLED }
    val lady = specialZonesAvailability.find { it.code == ParkingZoneType.LADY }
    val electric = specialZonesAvailability.find { it.code == ParkingZoneType.ELECTRIC }
    val premium = specialZonesAvailability.find { it.code == ParkingZoneType.PREMIUM }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = defaultDimensions.medium),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Spacer(modifier = Modifier.height(defaultDimensions.medium))
        Text("SPECIAL PARKING", style = typography.tag)
        Spacer(modifier = Modifier.height(defaultDimensions.large))
        // Comparing with true turns a null entry or a null zone list into false, so the card
        // appears only when the type exists and has at least one zone.
        if (disabled?.zone?.isNotEmpty() == true) {
            SpecialParkingCard(
                "Accessible Parking",
                R.drawable.ic_accessibility,
                gold,
                disabled.zone
            )
            // The spacer sits inside the condition, so a hidden card leaves no extra gap in the
            // stack.
            Spacer(modifier = Modifier.height(defaultDimensions.large))
        }
        if (lady?.zone?.isNotEmpty() == true) {
            SpecialParkingCard("Ladies Parking", R.drawable.ic_ladies, blushPink, lady.zone)
            Spacer(modifier = Modifier.height(defaultDimensions.large))
        }
        if (electric?.zone?.isNotEmpty() == true) {
            SpecialParkingCard(
                "Hybrid / EV Parking",
                R.drawable.ic_hybrid_ev,
                dustyTeal,
                electric.zone
            )
            Spacer(modifier = Modifier.height(defaultDimensions.large))
        }
        // Premium is the only card that passes gold as the icon tint as well. The other cards keep
        // the default greyTonesDarkGrey.
        if (premium?.zone?.isNotEmpty() == true) {
            SpecialParkingCard(
                "Premium Parking",
                R.drawable.ic_parking,
                gold,
                premium.zone,
                gold
            )
            Spacer(modifier = Modifier.height(defaultDimensions.large))
        }
    }
}

/**
 * Renders one zone as a number over a title row. Both the grid tiles and the special-parking card
 * rows use it.
 */
@Composable
fun Availability(value: GetAvailabilityZone) {
    Column(
        modifier = Modifier.padding(vertical = defaultDimensions.medium),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Shows the raw available count as text, for example 42 becomes "42", with no unit or
        // formatting.
        Text(
            value.available.toString(),
            style = typography.h3,
            color = gold
        )
        Spacer(modifier = Modifier.height(defaultDimensions.extraSmall))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(value.title)
            // The Dp value is divided by a float, so the gap is two thirds of extraSmall. For
            // example, an extraSmall of 6.dp gives a gap of 4.dp.
            Spacer(modifier = Modifier.width(defaultDimensions.extraSmall / 1.5f))
            Icon(
                painter = painterResource(R.drawable.ic_right_chevron),
                contentDescription = "Right",
                modifier = Modifier.size(12.dp),
                tint = greyTonesWhite
            )
        }
    }
}

/**
 * Draws a header row with the label and icon, a coloured divider, and then one Availability cell
 * for each zone in a single row.
 */
@Composable
fun SpecialParkingCard(
    label: String,
    @DrawableRes iconResId: Int,
    dividerColor: Color,
    availabilities: List<GetAvailabilityZone>?,
    iconColor: Color = greyTonesDarkGrey
) {
    // A null list renders nothing at all, not even the card background. An empty list would still
    // draw the header with no cells, but SpecialParking only calls this when the list is
    // non-empty.
    availabilities?.let { availability ->
        Box(
            modifier = Modifier
                .background(darkThemeTile, shapes.medium)
                .fillMaxWidth(),
            contentAlignment = Alignment.TopStart,
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            horizontal = defaultDimensions.medium,
                            vertical = defaultDimensions.small
                        ),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(label, style = typography.body1Bold)
                    Icon(
                        painter = painterResource(iconResId),
                        contentDescription = null,
                        tint = iconColor
                    )
                }
                HorizontalDivider(color = dividerColor)
                Row(
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top,
                ) {
                    // Each zone's box has weight 1f, so the zones share the row width equally. For
                    // example, three zones each take a third. Many zones are squeezed into one row
                    // rather than wrapped.
                    availability.forEach {
                        Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.Center) {
                            Availability(it)
                        }
                    }
                }
            }
        }
    }
}

@DarkPreview
@Composable
fun ParkingAvailabilityScreenPreview() {
    // Previews the full screen with a back action that does nothing.
    ParkingAvailabilityScreen {}
}
