/*
 * Shows the confirmation after a concierge booking is made. A view model built from the navigation
 * args supplies the matching bookings as LiveData, which the screen observes. The screen turns
 * them into a service name, a date and one time range per booking. The button passes control back
 * through the caller's callback.
 */
package com.norlelio.mall.trx.concierge

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.compose.runtime.livedata.observeAsState

import com.norlelio.mall.trx.analyics.Analytics
import com.norlelio.mall.trx.navigation.concierge.BookingSuccess
import com.norlelio.mall.trx.tools.toString
import com.norlelio.mall.trx.ui.components.SecondaryButton2
import com.norlelio.mall.trx.ui.components.Text
import com.norlelio.mall.trx.ui.theme.darkThemeBG
import com.norlelio.mall.trx.ui.theme.defaultDimensions
import com.norlelio.mall.trx.ui.theme.h3
import com.norlelio.mall.trx.ui.theme.typography

@Composable
fun BookingSuccessScreen(
    args: BookingSuccess.BookingSuccessArgs,
    onClickViewBooking: () -> Unit
) {
    // The screen name reported to analytics is the name of the enclosing function
    Analytics.trackScreenView(object {}.javaClass.enclosingMethod?.name)

    // The factory passes the args on so the view model can select bookings by ID; viewModel()
    // keeps the instance across recompositions, so args only matter when it is first created.
    val viewModel: BookingSuccessViewModel = viewModel(
        factory = BookingSuccessFactory(args)
    )

    // Null until the LiveData holds a value, so every derived field below must tolerate null.
    val bookings by viewModel.bookings.observeAsState()

    // Service name and date come from the first booking only, while times holds one range per
    // booking, so multi-slot bookings are assumed to share a service and day.
    val (service, date, times) = run {
        val service = bookings?.firstOrNull()?.conciergeService?.title?.lowercase()
        val date = bookings?.firstOrNull()?.fromDatetime?.toString("d MMM yyyy")
        val times = bookings?.map {
            val fromDatetime = it.fromDatetime.toString("h:mma").lowercase()
            // The two formatted ends are joined with a hyphen, giving for example "2:30pm-3:00pm".
            val toDatetime = it.toDatetime.toString("h:mma").lowercase()
            "$fromDatetime-$toDatetime"
        }

        Triple(service, date, times)
    }


    Scaffold(
        containerColor = darkThemeBG
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = defaultDimensions.large, vertical = 0.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            Text(
                text = "Booking Successful",
                style = typography.h3
            )

            Spacer(
                modifier = Modifier.height(defaultDimensions.small)
            )

            // Falls back to the generic word "service" when there are no bookings or the first has
            // no service title.
            Text(
                text = "You have successfully booked a ${service ?: "service"}.",
                textAlign = TextAlign.Center,
            )

            Spacer(
                modifier = Modifier.height(defaultDimensions.medium)
            )

            // Shows an empty line rather than nothing when no date is available, which keeps the
            // spacing stable.
            Text(
                text = date.orEmpty(),
                textAlign = TextAlign.Center,
            )

            // Renders no time rows when bookings is null or the filtered list is empty.
            times?.forEach {
                Text(
                    text = it,
                    textAlign = TextAlign.Center,
                )
            }

            Spacer(
                modifier = Modifier.height(defaultDimensions.large)
            )

            Text(
                text = "For collection, please show your booking confirmation at the concierge counter. Please arrive 5 minutes before your booking time.",
                textAlign = TextAlign.Center,
                maxLines = Int.MAX_VALUE,
            )

            // The gap before the button is the sum of all three spacing sizes.
            Spacer(
                modifier = Modifier.height(defaultDimensions.large + defaultDimensions.medium + defaultDimensions.small)
            )

            // Navigation is left entirely to the caller through onClickViewBooking.
            SecondaryButton2(
                label = "View booking",
                onClick = onClickViewBooking
            )

        }
    }
}

@Preview(showBackground = true)
@Composable
private fun Preview() {
    // Booking ID 1 only shows content if the repository already holds that booking.
    BookingSuccessScreen(
        args = BookingSuccess.BookingSuccessArgs(
            bookingIds = listOf(1)
        ),
        onClickViewBooking = {

        }
    )
}
