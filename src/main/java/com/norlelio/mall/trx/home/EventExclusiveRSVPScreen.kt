/*
 * Shows the RSVP screen for an exclusive event, where the user picks a time slot and the adult and
 * child counts, then confirms a reservation. A view model built from the navigation args holds the
 * event, the selected slot, the counts and the loading flags as LiveData, and the screen reads
 * them as Compose state. Launched effects preselect a lone slot, fill in forced counts and
 * recompute whether Confirm is enabled whenever the inputs change. Confirm calls
 * createEventReservation: success passes the reservation id to onSuccessReserve, and failure fills
 * the shared dialog fields in DataRepository. EventSlots and EventTimeSlot draw the slot rows, and
 * only available slots can be tapped.
 */
package com.norlelio.mall.trx.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.lifecycle.viewmodel.compose.viewModel
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import com.melviren.trx.models.EventSlot
import com.norlelio.mall.trx.R
import com.norlelio.mall.trx.analyics.Analytics
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.navigation.home.EventExclusiveRSVP
import com.norlelio.mall.trx.services.DataRepository
import com.norlelio.mall.trx.tools.formatFromToTime
import com.norlelio.mall.trx.tools.toString
import com.norlelio.mall.trx.ui.components.NavigationBar
import com.norlelio.mall.trx.ui.components.Text
import com.norlelio.mall.trx.ui.theme.body1
import com.norlelio.mall.trx.ui.theme.body2
import com.norlelio.mall.trx.ui.theme.body2Bold
import com.norlelio.mall.trx.ui.theme.darkThemeBG
import com.norlelio.mall.trx.ui.theme.darkThemeTile
import com.norlelio.mall.trx.ui.theme.defaultDimensions
import com.norlelio.mall.trx.ui.theme.gold
import com.norlelio.mall.trx.ui.theme.greyTonesDarkGrey
import com.norlelio.mall.trx.ui.theme.greyTonesWhite
import com.norlelio.mall.trx.ui.theme.shapes
import com.norlelio.mall.trx.ui.theme.typography

@Composable
fun EventExclusiveRSVPScreen(args: EventExclusiveRSVP.EventExclusiveRSVPArgs, onClickBack: () -> Unit, onSuccessReserve: (reservationId: Int) -> Unit) {
    // Reads the enclosing function's name through an anonymous object's class, so the tracked
    // screen name is this composable's own name, or null if the JVM reports no enclosing method.
    Analytics.trackScreenView(object {}.javaClass.enclosingMethod?.name)

    // The factory passes the args to the view model; viewModel() reuses an existing instance for
    // the same owner, so the factory only runs when none is stored yet.
    val model: EventExclusiveRSVPViewModel = viewModel(factory = EventExclusiveRSVPFactory(args))

    val numOfChildren by model.numOfChildren.observeAsState()
    val numOfAdult by model.numOfAdult.observeAsState()
    val selectedSlotId by model.selectedSlotId.observeAsState()

    val event by model.event.observeAsState()
    val isEnableConfirm by model.isEnableConfirm.observeAsState()
    val isLoading by model.isLoading.observeAsState()
    val isRefreshing by model.isRefreshing.observeAsState()

    // Both limits fall back to 0 while the event is still null, so both counters stay disabled
    // until the event arrives.
    val maxChildrenPerReservation = event?.maxChildrenPerReservation ?: 0
    val maxAdultPerReservation = event?.maxAdultPerReservation ?: 0

    // While the event is unloaded the size is 0, so the "not available" message shows until slots
    // arrive.
    val size = event?.slots?.size ?: 0

    val scrollState = rememberScrollState()

    // Preselect the slot when the event has only one
    LaunchedEffect(size) {
        if (size == 1) {
            model.selectedSlotId.value = event?.slots?.get(0)?.id
        }
    }

    // Fill in the pax count when only a single guest is allowed
    LaunchedEffect(maxAdultPerReservation, maxChildrenPerReservation) {
        // The effect reruns when the limits change from the 0 defaults to the loaded values. For
        // example, limits of adult 1 and children 3 set the adult count to 1, and limits of adult
        // 0 and children 1 set the children count to 1.
        if (maxAdultPerReservation == 1) {
            model.numOfAdult.value = 1
        }
        if (maxAdultPerReservation == 0 && maxChildrenPerReservation == 1) {
            model.numOfChildren.value = 1
        }
    }

    // selectedSlotId is only a restart key here and is not passed on, so choosing a slot still
    // re-runs the enablement check.
    LaunchedEffect(numOfChildren, numOfAdult, selectedSlotId) {
        model.checkEnableConfirm(numOfAdult ?: 0, numOfChildren ?: 0)
    }

    LaunchedEffect(isRefreshing) {
        model.checkEnableConfirm(numOfAdult ?: 0, numOfChildren ?: 0)
    }

    Scaffold(topBar = {
        NavigationBar(
            screenTitle = "RSVP",
            onClickBack = onClickBack,
            rightText = "Confirm",
            isLoadingRightText = isLoading ?: false,
            isEnabledRightText = isEnableConfirm ?: false,
            onClickRightText = {
                model.createEventReservation { outcome, event ->
                    if (outcome is Outcome.Success) {
                        // The callback's event parameter shadows the screen's event state, and its
                        // id is what goes to onSuccessReserve. A success without one leaves the
                        // screen in place.
                        if (event != null) {
                            onSuccessReserve(event.id)
                        }
                    } else if (outcome is Outcome.Failure) {
                        // Title and message are set before the shown flag, so anything reacting to
                        // the flag finds both already filled.
                        DataRepository.dialogTitle.value = outcome.title
                        DataRepository.dialogMessage.value = outcome.message
                        DataRepository.isDialogShown.value = true
                    }
                }
            }
        )
    }, containerColor = darkThemeBG) { padding ->

        SwipeRefresh(state = rememberSwipeRefreshState(isRefreshing ?: false), onRefresh = {
            model.checkEnableConfirm(numOfAdult ?: 0, numOfChildren ?: 0)
        }) {

            // Scaffold padding is applied before fillMaxSize and verticalScroll, so the scrolling
            // content starts below the top bar.
            Column(
                modifier = Modifier
                    .background(darkThemeBG)
                    .padding(padding)
                    .fillMaxSize()
                    .verticalScroll(scrollState)
            ) {

                Spacing(defaultDimensions.large)

                when (size) {
                    0 -> {
                        Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                            Text("Sorry, event time slot not available currently.", modifier = Modifier.padding(defaultDimensions.xLarge), style = typography.body1, textAlign = TextAlign.Center)
                        }
                    }
                    1 -> {
                        Spacing(defaultDimensions.medium)
                        // The !! holds because size is 1 only when slots is non-null with one
                        // element. The row is shown as selected, and its tap handler does nothing
                        // because the effect above already preselected it.
                        EventTimeSlot(event?.slots?.get(0)!!, true, onSlotSelected = {})
                    }
                    else -> {
                        Spacing(defaultDimensions.medium)
                        // Tapping a row stores its id, which restarts the enablement effect and
                        // moves the gold highlight to that row.
                        EventSlots(eventSlots = event?.slots ?: listOf(), selectedSlotId) {
                            model.selectedSlotId.value = it.id
                        }
                    }
                }

                Spacing(defaultDimensions.xxLarge)

                Text("Number of pax", modifier = Modifier.padding(horizontal = defaultDimensions.medium), style = typography.body1)
                Spacing(defaultDimensions.small)

                // The adult counter starts at 1, so a limit of 4 offers 1..4 and is usable only
                // once slots exist. With a limit of 1 or 0 the counter is disabled over the empty
                // range 1..0, and any forced value comes from the effect above.
                if (maxAdultPerReservation > 1) {
                    CircleCounter(title = "Adult", numRange = (1..maxAdultPerReservation), icon = R.drawable.ic_adult, hint = "Minimum 1", enabled = size > 0, selected = model.numOfAdult, onUpdatedListener = {
                        model.checkEnableConfirm(numOfAdult ?: 0, numOfChildren ?: 0)
                    })
                } else {
                    CircleCounter(title = "Adult", numRange = (1..0), icon = R.drawable.ic_adult, hint = "Maximum $maxAdultPerReservation", enabled = false, selected = model.numOfAdult, onUpdatedListener = {

                    })
                }
                Spacing(defaultDimensions.small)

                // The children range includes 0, so a limit of 3 offers 0..3. For limits of 1 or
                // less the counter is disabled over 0..limit.
                if (maxChildrenPerReservation > 1) {
                    CircleCounter(title = "Children", numRange = (0..maxChildrenPerReservation), icon = R.drawable.ic_child, hint = "Minimum $maxChildrenPerReservation", enabled = true, selected = model.numOfChildren, onUpdatedListener = {
                        model.checkEnableConfirm(numOfAdult ?: 0, numOfChildren ?: 0)
                    })
                } else {
                    CircleCounter(title = "Children", numRange = (0..maxChildrenPerReservation), icon = R.drawable.ic_child, hint = "Maximum $maxChildrenPerReservation", enabled = false, selected = model.numOfChildren, onUpdatedListener = {

                    })
                }
            }
        }
    }
}

/**
 * Lists every slot in order and highlights the one whose id equals selectedSlotId; a null id
 * highlights none.
 */
@Composable
fun EventSlots(eventSlots: List<EventSlot>, selectedSlotId: Int?, onSlotSelected: (EventSlot) -> Unit) {
    return Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = Modifier.padding(horizontal = defaultDimensions.medium)
    ) {
        eventSlots.forEach { slot ->
            EventTimeSlot(slot = slot, isSelected = slot.id == selectedSlotId, onSlotSelected = onSlotSelected)
        }
    }
}

/**
 * Draws one slot row with the date formatted as day and short month (for example "5 Mar") and the
 * start–end time text from formatFromToTime.
 */
@Composable
private fun EventTimeSlot(slot: EventSlot, isSelected: Boolean, onSlotSelected: (EventSlot) -> Unit) {

    val formatedDate = slot.date.toString("d MMM")
    val fromToTime = formatFromToTime(slot.startTime, slot.endTime)
    val isAvailable = slot.isAvailable

    // Full slots are greyed out and can't be selected
    val modifier = if (isAvailable) {
        // Only available rows get the click handler and the gold selected colour. A full row keeps
        // the tile colour even if its id matches the selection.
        Modifier
            .fillMaxWidth()
            .padding(bottom = defaultDimensions.small + defaultDimensions.extraSmall / 2)
            .background(color = if (isSelected) gold else darkThemeTile, shape = shapes.medium)
            .clickable { onSlotSelected(slot) }
    } else {
        Modifier
            .fillMaxWidth()
            .padding(bottom = defaultDimensions.small + defaultDimensions.extraSmall / 2)
            .background(color = darkThemeTile, shape = shapes.medium)
    }

    return Box(
        contentAlignment = Alignment.TopStart, modifier = modifier
    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
            modifier = Modifier
                .padding(horizontal = defaultDimensions.medium)
                .padding(vertical = defaultDimensions.small + defaultDimensions.extraSmall / 3)
        ) {
            // Weights 3, 8 and 1 split the row into twelve parts: the date gets 3/12, the time
            // 8/12 and the status 1/12.
            Text(formatedDate, style = typography.body2Bold, textAlign = TextAlign.End, color = if (isAvailable) greyTonesWhite else greyTonesDarkGrey, modifier = Modifier
                .weight(3f)
                .padding(end = defaultDimensions.medium)
            )
            Text(fromToTime, style = typography.body2, color = if (isAvailable) greyTonesWhite else greyTonesDarkGrey, modifier = Modifier.weight(8f))
            // An empty string still takes up its weighted space, so times line up across full and
            // available rows.
            Text(text = if (!isAvailable) "Full" else "", style = typography.body2, color = if (isAvailable) greyTonesWhite else greyTonesDarkGrey, modifier = Modifier.weight(1f))
        }
    }
}

@Preview
@Composable
private fun Preview() {
    // Builds the screen from args with the id "1" and no-op callbacks.
    EventExclusiveRSVPScreen(args = EventExclusiveRSVP.EventExclusiveRSVPArgs("1"), {}, {})
}
