/*
 * Shows the confirmation screen after an event reservation. It records a screen view, gets a view
 * model built from the navigation args, and observes that model's reservation. The screen then
 * fills a sentence with the event title, date and time range, using "---" for the title and date
 * until a reservation is available. The single button hands control back to the caller through
 * onClickViewTicket.
 */
package com.norlelio.mall.trx.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.norlelio.mall.trx.analyics.Analytics
import com.norlelio.mall.trx.navigation.home.EventRSVPSuccess
import com.norlelio.mall.trx.tools.formatFromToTime
import com.norlelio.mall.trx.tools.toString
import com.norlelio.mall.trx.ui.components.SecondaryButton2
import com.norlelio.mall.trx.ui.components.Text
import com.norlelio.mall.trx.ui.theme.darkThemeBG
import com.norlelio.mall.trx.ui.theme.defaultDimensions
import com.norlelio.mall.trx.ui.theme.h3
import com.norlelio.mall.trx.ui.theme.typography

@Composable
fun EventRSVPSuccessScreen(
    args: EventRSVPSuccess.EventRSVPArgs,
    onClickViewTicket: () -> Unit,
) {
    // The anonymous object's enclosing method is this composable function, so its JVM method name
    // is sent as the screen name; this runs again whenever the body recomposes.
    Analytics.trackScreenView(object{}.javaClass.enclosingMethod?.name)
    // The factory is used only when this owner has no such view model yet, so later recompositions
    // reuse the first instance and its original args.
    val model: EventRSVPSuccessViewModel = viewModel(factory = EventRSVPSuccessFactory(args))
    // With no initial value this state is null until the LiveData emits, and every later emission
    // triggers recomposition.
    val eventReservation = model.eventReservation.observeAsState()
    val title = eventReservation.value?.event?.title ?: "---"
    // The pattern gives the day without padding, the short month name and a four-digit year.
    val date = eventReservation.value?.eventSlot?.date?.toString("d MMM yyyy") ?: "---"
    val startTime = eventReservation.value?.eventSlot?.startTime
    val endTime = eventReservation.value?.eventSlot?.endTime
    // Both times are null while the reservation or its slot is missing.
    val timeslots = formatFromToTime(startTime, endTime)
    Scaffold(
        containerColor = darkThemeBG
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = defaultDimensions.large, vertical = 0.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            Text(
                text = "Reservation Successful",
                style = typography.h3
            )
            Spacer(Modifier.height(defaultDimensions.small))
            Text(
                text = "You have successfully reserved $title on $date at $timeslots. See you soon!",
                textAlign = TextAlign.Center
            )
            Spacer(Modifier.height(defaultDimensions.large))
            SecondaryButton2(label = "View event ticket", onClick = onClickViewTicket)
        }
    }
}

// Preview
@Preview
@Composable
private fun Preview() {
    // The screen shows real values only if the repository holds a reservation under id 1;
    // otherwise the title and date stay as "---".
    EventRSVPSuccessScreen(
        args = EventRSVPSuccess.EventRSVPArgs(eventTicketId = 1),
        onClickViewTicket = {}
    )
}
