/*
 * Shows a read-only booking confirmation built from a single Booking held by
 * BookingDetailsViewModel, which BookingDetailsFactory creates from the navigation args. The
 * ViewModel's booking LiveData is observed as Compose State, so the screen first draws
 * placeholders and recomposes once a booking is emitted. Only the collection point field reacts to
 * taps, passing the service's collection point code to the shared map instance.
 */
package com.norlelio.mall.trx.concierge

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.melviren.trx.models.Booking
import com.norlelio.mall.trx.amap.AMapViewInstance
import com.norlelio.mall.trx.analyics.Analytics
import com.norlelio.mall.trx.navigation.concierge.BookingDetails
import com.norlelio.mall.trx.tools.formatNumber
import com.norlelio.mall.trx.tools.toString
import com.norlelio.mall.trx.ui.components.Fields
import com.norlelio.mall.trx.ui.components.HtmlText
import com.norlelio.mall.trx.ui.components.NavigationBar
import com.norlelio.mall.trx.ui.components.Text
import com.norlelio.mall.trx.ui.theme.body1Bold
import com.norlelio.mall.trx.ui.theme.darkThemeBG
import com.norlelio.mall.trx.ui.theme.defaultDimensions
import com.norlelio.mall.trx.ui.theme.typography

@Composable
fun BookingDetailsScreen(args: BookingDetails.BookingDetailsArgs, onClickBack: () -> Unit) {
    // The screen name is read by reflection from the method enclosing the anonymous object; the
    // safe call passes null to tracking if the JVM reports no enclosing method.
    Analytics.trackScreenView(object {}.javaClass.enclosingMethod?.name)

    // The factory only matters the first time; later recompositions in the same owner scope get
    // the existing ViewModel back.
    val viewModel: BookingDetailsViewModel = viewModel(factory = BookingDetailsFactory(args))
    // The state holds null until the LiveData emits, so every field below must cope with a missing
    // booking.
    val booking: State<Booking?> = viewModel.booking.observeAsState()

    val scrollState = rememberScrollState()
    Scaffold(
        topBar = {
            NavigationBar(
                screenTitle = "Booking Confirmation",
                onClickBack = onClickBack,
            )
        },
        containerColor = darkThemeBG
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier
                .padding(top = defaultDimensions.large * 2)
                .verticalScroll(scrollState),
        ) {
            Fields(
                title = "Service",
                value = booking.value?.conciergeService?.title ?: "",
                isEnabled = false,
            )
            // The date shows only when the booking has a start datetime; otherwise it falls back
            // to "-", while the service title above falls back to an empty string.
            Fields(
                title = "Booked for",
                value = booking.value?.fromDatetime?.let { it.toString("d MMM yyyy") } ?: "-",
                isEnabled = false,
            )
            // Both ends must be present or the whole value is "-". Otherwise each end is formatted
            // with the same time pattern, lowercased, and joined by " - ".
            Fields(
                title = "Time",
                value = if (booking.value?.fromDatetime == null || booking.value?.toDatetime == null) "-" else (
                        booking.value?.fromDatetime?.let {
                            it.toString("h:mma")
                        }?.lowercase()
                ) + " - " + (
                        booking.value?.toDatetime?.let {
                            it.toString("h:mma")
                        }?.lowercase()
                        ),
                isEnabled = false,
            )
            // A null price fails the 0.0 comparison and reaches the else branch, which yields "-".
            // An exact 0.0 reads "Waived", and any other price becomes "RM " followed by
            // formatNumber output.
            Fields(
                title = "Amount paid",
                value = if (booking.value?.conciergeService?.price == 0.0) {
                    "Waived"
                } else {
                    booking.value?.conciergeService?.price?.let { "RM ${it.formatNumber()}" } ?: "-"
                },
                isEnabled = false,
            )
            Spacer(modifier = Modifier.height(defaultDimensions.small))
            Fields(
                title = "Collection point",
                value = booking.value?.conciergeService?.collectionPointTitle ?: "-",
                isClickable = true,
                onFieldClick = {
                    booking.value?.conciergeService?.collectionPointCode?.let {
                        // Nothing happens on tap when either the collection point code or the map
                        // instance is null.
                        AMapViewInstance.getInstance()?.showAndSelectServicesByCode(it)
                    }
                }
            )
            Spacer(modifier = Modifier.height(defaultDimensions.large))
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
                modifier = Modifier
                    .padding(horizontal = defaultDimensions.medium),
            ) {
                Text(
                    "Important to know",
                    typography.body1Bold
                )
                Spacer(modifier = Modifier.height(defaultDimensions.small))
                HtmlText(
                    html = booking.value?.conciergeService?.importantToKnow.let {
                        if (it.isNullOrEmpty()) {
                            "---"
                        } else {
                            it
                        }
                    },
                    paddingVertical = defaultDimensions.small,
                    paddingHorizontal = 0.dp,
                )
            }
            // The trailing gap of large plus small spacing is added after the notes block and
            // belongs to the outer scrolling column.
            Spacer(modifier = Modifier.height(defaultDimensions.large + defaultDimensions.small))
        }
    }
}
